/*
 * Shows the win screen and reads the level group, sub-level and level ids from the launching
 * intent's string extras.
 */
package com.BrivoVo.IQube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WinActivity extends Activity {
	WinView wv;

	int groupId = 0;
	int levelSubId = 0;
	int levelId = 0;
	
	String levelGroupName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        Intent intent =getIntent();
        try
        {
        	// The ids are parsed in order and errors are swallowed: if an extra is missing or not
        	// numeric, that id and every id after it stay 0, for example a bad "levelgroup" leaves
        	// all three at 0.
        	groupId = Integer.parseInt(intent.getStringExtra("levelgroup"));
        	
        	levelSubId = Integer.parseInt(intent.getStringExtra("levelsubid"));
        	levelId = Integer.parseInt(intent.getStringExtra("levelid"));
        }
        catch( Exception e ){}
        setContentView(R.layout.activity_win_portrait);
        wv = (WinView)findViewById(R.id.GameView1);
    }
    
    public void goBack( View v )
    {
    	this.finish();
    }
}
