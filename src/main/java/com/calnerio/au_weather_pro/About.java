/*
 * Shows the app's about screen: onCreate applies the theme, inflates the layout and loads two
 * asset fonts, then onStart puts the installed version name in the title and makes links in the
 * body text clickable.
 */
package com.calnerio.au_weather_pro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.calnerio.au_weather.R;

// ABOUT ACTIVITY
// Displays information about this app.

public class About extends Activity
{

	private Typeface tfFontMedium;	
	private Typeface tfFontRegular;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Apply theme before the layout is created/inflated
		this.setTheme(Common.getThemeResId(this));			
		setContentView(R.layout.about);
		tfFontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		tfFontRegular = Typeface.createFromAsset(getAssets(),   "fonts/RobotoCondensed-Light.ttf");
	}


    @Override
    public void onStart()
    {
        super.onStart();

		// Get app version  
        String appVersion = "";   
		PackageManager pm = this.getPackageManager();
        try 
        {
			// If the package lookup fails, appVersion stays empty and the title ends with a
			// trailing space.
			appVersion = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
        	e.printStackTrace();
        }   

		TextView txtTitle = (TextView) findViewById(R.id.txtAboutTitle);
        txtTitle.setTypeface(tfFontMedium);
		txtTitle.setText("About " + this.getResources().getString(R.string.app_name) + " " + appVersion);
		
		TextView txtLegal = (TextView) findViewById(R.id.txtAboutText);
		txtLegal.setTypeface(tfFontRegular);
        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // body text clickable.
        Linkify.addLinks(txtLegal, Linkify.ALL);
    }       
    
}
