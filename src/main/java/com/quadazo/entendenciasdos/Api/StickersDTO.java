/*
 * Plain holder with getters only; Gson sets the private fields by reflection, so a key missing
 * from a sticker's JSON leaves its field null.
 */
package com.quadazo.entendenciasdos.Api;

import java.io.Serializable;
import java.util.List;

/**
 * One sticker of a {@link ResponseDTO}, filled by Gson from Trends.json.
 */
public class StickersDTO implements Serializable {
	private String imageFileName;
	private List<String> emojis;
	private String size;
	private String uri;

	public String getImageFileName(){
		return imageFileName;
	}

	public List<String> getEmojis(){
		return emojis;
	}

	public String getSize(){
		return size;
	}

	public String getUri(){
		return uri;
	}
}
