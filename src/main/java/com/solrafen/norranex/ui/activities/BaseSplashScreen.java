/*
 * Empty base type shared by splash screen activities.
 */
package com.solrafen.norranex.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseSplashScreen extends AppCompatActivity {

}
