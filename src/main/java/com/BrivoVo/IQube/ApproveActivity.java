/*
 * Shows one downloaded level for moderation in a screen-wide square GameView, and lets the
 * moderator delete it on the server or pass it on for approval. onCreate starts
 * LevelForApprovalDownloader with this activity. setLevel stores the level id, loads the level
 * text into the view and switches it from build mode to approve mode. delete and approve then use
 * that id. The delete path and the return from approval both finish the activity.
 */
package com.BrivoVo.IQube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApproveActivity extends Activity{
	boolean buildMode;
	int buildModeMode;
	int groupId=0;
	int levelSubId=0;
	int levelId=0;
	GameView gv;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_portrait);
		FrameLayout gameFrame = (FrameLayout) findViewById(R.id.GamePanel1);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels; 
		// Width is used for both dimensions, so the game panel is a square exactly as wide as the
		// screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		gameFrame.setLayoutParams(params);
		LevelForApprovalDownloader lfad = new LevelForApprovalDownloader(getApplicationContext(),this);
		lfad.execute();
		
		gv = (GameView) findViewById(R.id.GameView1);
		gv.setBuildMode();
	}
	
	public void goBack(View v){
		finish();
	}
	
	public void noLevels(){
		System.out.println("No levels for approval!");
		finish();
	}
	
	public void delete(View v){
		System.out.println("HEllo");
		if(levelId==0) return; // no level shown yet
		
		// The request runs on its own thread because Android rejects network calls on the main
		// thread; a failure is only logged.
		Thread r = new Thread(){
			public void run(){
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				try{
					request.setURI(new URI("http://www.puzzle-host.example/iqube/deletelevel.php?level="+levelId));
					client.execute(request);

				}
				catch(Exception e)
				{
					System.out.println("Error deleting level: "+e.toString());
					e.printStackTrace();
				}
			}
		};
		r.start();
		
		// Finishes straight after starting the thread, without waiting for the request, so the
		// user never sees whether the deletion worked.
		finish();
	}
		
	public void approve(View v){
		Intent i = new Intent(this,LevelGroupActivity.class);
		i.putExtra("approveMode", "yes");
		i.putExtra("level", ""+levelId);
		startActivityForResult(i, 2);
	}
	
	protected void onActivityResult (int requestCode,
			int resultCode,
			Intent data){
		// Closes on any return from LevelGroupActivity, whatever the request code or result code.
		finish();
	}
	
	public void setLevel(int level, String dat){
		levelId = level;
		gv.setLevel(dat);
		gv.buildMode=false;
		gv.approveMode=true;
	}
	
	public FrameLayout getFrame(){
		FrameLayout gameFrame = (FrameLayout) findViewById(R.id.GamePanel1);
		return gameFrame;
	}
}
