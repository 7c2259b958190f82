/*
 * Serializable description of one sticker pack: identity, names, tray image, flags and a nested
 * list of StickersDTO. MappingDTO reads it through the getters. Several fields have no getter and
 * show up only in toString.
 */
package com.quadazo.entendenciasdos.Api;

import java.io.Serializable;
import java.util.List;

public class ResponseDTO implements Serializable {
	private String identifier;
	private String trayImageUri;
	private String trayImageFile;
	private String isWhitelisted;
	private String privacyPolicyWebsite;
	private String licenseAgreementWebsite;
	private String publisherWebsite;
	private String totalSize;
	/**
	 * Read as a flag by MappingDTO, where 1 means animated.
	 */
	private int animated;
	private String name;
	private String tlgUrl;
	private String destacado;
	private String publisher;
	/**
	 * May be null; MappingDTO.toStickerList turns null into an empty list.
	 */
	private List<StickersDTO> stickers;
	private String publisherEmail;
	private String stickersAddedIndex;

	public int getAnimated(){
		return animated;
	}

	public String getDestacado(){
		return destacado;
	}

	public String getIdentifier(){
		return identifier;
	}

	public String getName(){
		return name;
	}

	public String getPublisher(){
		return publisher;
	}

	public List<StickersDTO> getStickers(){
		return stickers;
	}

	@Override
	public String toString() {
		// Every value is wrapped in quotes, including the int and the list. The list prints
		// through its own toString. The tlgUrl field is labelled tlg_url.
		return "ResponseDTO{" +
				"identifier = '" + identifier + '\'' +
				",trayImageUri = '" + trayImageUri + '\'' +
				",trayImageFile = '" + trayImageFile + '\'' +
				",isWhitelisted = '" + isWhitelisted + '\'' +
				",privacyPolicyWebsite = '" + privacyPolicyWebsite + '\'' +
				",licenseAgreementWebsite = '" + licenseAgreementWebsite + '\'' +
				",publisherWebsite = '" + publisherWebsite + '\'' +
				",totalSize = '" + totalSize + '\'' +
				",animated = '" + animated + '\'' +
				",name = '" + name + '\'' +
				",tlg_url = '" + tlgUrl + '\'' +
				",destacado = '" + destacado + '\'' +
				",publisher = '" + publisher + '\'' +
				",stickers = '" + stickers + '\'' +
				",publisherEmail = '" + publisherEmail + '\'' +
				",stickersAddedIndex = '" + stickersAddedIndex + '\'' +
				'}';
	}

	public String getTlgUrl() {
		return tlgUrl;
	}
	public String getTrayImageUri() {return trayImageUri;}
}
