package com.quadazo.entendenciasdos;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the splash screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
