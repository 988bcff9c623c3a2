/*
 * Shows the welcome layout in an activity without a title bar, requesting that feature before
 * setting the content view, and logs a startup line.
 */
package com.torletia.payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

public class welcome extends Activity
{
	Button btn1; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.welcome);
        
        System.out.println("Welocome_____________");
	}	
}
