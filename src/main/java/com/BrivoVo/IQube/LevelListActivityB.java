/*
 * Shows one group's level blocks by placing them straight into five fixed rows of the layout, four
 * to a row. It reads the group id and name from the intent, and loadLevels runs in onCreate and
 * again in every onResume. Each run reads levels.txt for the group's level ids and levelstatus.txt
 * for those completed, marks each level completed, current or locked, and lets open blocks start
 * PlayActivity.
 */
package com.BrivoVo.IQube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class LevelListActivityB extends Activity{
	LinkedList<String> levels;
	LinkedList<String> levelStatus;
	String groupName;
	int groupid;
    LevelDownloader levelDownloader;
      
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levellist_portraitc);
		Intent intent = getIntent();
		// A missing or non-numeric levelgroup extra is swallowed, leaving groupid 0 and the title
		// unset.
		try{
			TextView tv=(TextView)findViewById(R.id.groupName);
			groupid=Integer.parseInt(intent.getStringExtra("levelgroup"));
			groupName=intent.getStringExtra("name");
			tv.setText(groupName);
		}catch(Exception e){
		}
				
		loadLevels();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Also runs after onCreate on first start; each run swaps the slot views rather than
		// adding more, so rows don't grow.
		loadLevels();
	}
	
	public void loadLevels(){
		
		try{
			levels=new LinkedList<String>();
			File file = new File(getFilesDir(), "levels.txt");
			FileInputStream fstream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String line=br.readLine();
			br.close();
			String[] levelData=line.split(",");
			System.out.println(line);
			// After one leading field, records are five fields with the id at i and the group at
			// i+2; "h,12,a,3,b,c" adds "12" to group 3.
			for(int i=1;i<levelData.length;i+=5){
				if(Integer.parseInt(levelData[i+2])==groupid){
					levels.add(levelData[i]);
				}
			}
		}catch(Exception e){
		}
		
		try{
			levelStatus=new LinkedList<String>();
			// No facebookId is read by this screen, so the status always comes from
			// levelstatus.txt.
			File file = new File(getFilesDir(), "levelstatus.txt");
			FileInputStream fstream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String line=br.readLine();
			br.close();
			fstream.close();
			String[] levelStatusData=line.split(",");
			
			for(int i=0;i<levels.size();i++){
				for(int x=0;x<levelStatusData.length;x++){
					if(levelStatusData[x].equals(levels.get(i))){
						levelStatus.add(levels.get(i));
					}
				}
			}
		}catch(Exception e){
			// Any exception from the status read lands here, including an empty file whose null
			// first line makes split throw, and the file is then written with "0" as its whole
			// content.
			try{
				//If the level status file does not exist, then this is the first time running the game, so the file is created.
				File file = new File(getApplicationContext().getFilesDir(), "levelstatus.txt");
				FileOutputStream os=new FileOutputStream(file);
				BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(os));
				String contents="0";
				bw.write(contents);
				bw.close();
				os.close();
				System.out.println("LevelStatusFile: First execution. file created.");
			}catch(Exception eb){
				System.out.println("89:"+eb.toString());
			}
		}
		

		LinearLayout rowLayout;
		int row=1;
		int col=1;
		// Each row is expected to already hold at least four child views, since the old view at
		// col-1 is removed before the frame takes its place.
		rowLayout=(LinearLayout) findViewById(R.id.levelrow1);
		// One slot for each level of this group, as far as the five rows of four reach.
		for(int i=0;i<levels.size() && row<=5;i++){
			final int x=i;
			rowLayout.removeViewAt(col-1);
			FrameLayout fl=new FrameLayout(this);
			if(row<=5){
				rowLayout.addView(fl,col-1);
			}
			fl.setPadding(dp(10),dp(3),dp(10),dp(3));
			// The frame was just added to a LinearLayout, which gave it LinearLayout params, so
			// the cast holds and the edits reach the live params.
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) fl.getLayoutParams();
			lp.weight=1;
			lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height=LinearLayout.LayoutParams.MATCH_PARENT;
			if(i<levels.size()){
				ImageView iv=new ImageView(this);
				if(row<=5){
					fl.addView(iv);
				}
				FrameLayout.LayoutParams lpiv=(FrameLayout.LayoutParams) iv.getLayoutParams();
				lpiv.width=FrameLayout.LayoutParams.WRAP_CONTENT;
				lpiv.height=FrameLayout.LayoutParams.MATCH_PARENT;
				iv.setAdjustViewBounds(true);
				boolean locked=false;
				boolean current=false;
				// Example: ids A, B, C with only B completed make A current, B completed and C
				// current too, since C follows a completed level.
				if(i==0){
					//If it is the first level, then the level must be always open, and current until completed.
					locked=false;
					current=!levelStatus.contains(levels.get(i));
				}else if(levelStatus.contains(levels.get(i))){
					//If it is already completed; that is, it is in the list of levels completed
					locked=false;
					current=false;
				}else if(levelStatus.contains(levels.get(i-1))){
					//If the level before is completed then this level must be the current one.
					locked=false;
					current=true;
				}else{
					locked=true;
				}
				if(locked==false){
					if(current==false){
						iv.setImageResource(R.drawable.logoblockb);
					}else{
						iv.setImageResource(R.drawable.logoblocka);
					}
				}else{
					iv.setImageResource(R.drawable.logoblocklocked);
				}
				TextView tv=new TextView(this);
				if(row<=5){
					fl.addView(tv);
				}
				FrameLayout.LayoutParams lptv=(FrameLayout.LayoutParams) tv.getLayoutParams();
				lptv.width=FrameLayout.LayoutParams.MATCH_PARENT;
				lptv.height=FrameLayout.LayoutParams.MATCH_PARENT;
				tv.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);
				if(locked==false){
					tv.setText(""+(i+1));
				}else{
					tv.setText("");
				}
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(40);
				if(locked==false){
					// No facebookId is passed here, only group, position and level id.
					fl.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),PlayActivity.class);
							intent.putExtra("levelbuild","no");
							intent.putExtra("levelgroup",""+groupid);
							intent.putExtra("levelsubid",""+(x+1));
							intent.putExtra("levelid",levels.get(x));
							startActivity(intent);
				     }
				    });
				}
			}else{
				ImageView iv=new ImageView(this);
				if(row<=5){
					fl.addView(iv);
				}
				FrameLayout.LayoutParams lpiv=(FrameLayout.LayoutParams) iv.getLayoutParams();
				lpiv.width=FrameLayout.LayoutParams.WRAP_CONTENT;
				lpiv.height=FrameLayout.LayoutParams.MATCH_PARENT;
				iv.setAdjustViewBounds(true);
				iv.setImageResource(R.drawable.logoblocka);
				iv.setAlpha(0.0f);
			}
			// Trace: after the fourth level col reaches 5, resets to 1 and row 2 switches to
			// levelrow2; after the twentieth, row becomes 6 and the loop stops, so levels past 20
			// get no block.
			col++;
			if(col==5){
				col=1;
				row++;
				if(row==2){
					rowLayout=(LinearLayout) findViewById(R.id.levelrow2);
				}
				if(row==3){
					rowLayout=(LinearLayout) findViewById(R.id.levelrow3);
				}
				if(row==4){
					rowLayout=(LinearLayout) findViewById(R.id.levelrow4);
				}
				if(row==5){
					rowLayout=(LinearLayout) findViewById(R.id.levelrow5);
				}
			}
		}
	}
	
	/**
	 * Same rounding as LevelListActivity: at density 2.0, dp(10) is 20 + 0.5, cut to 20.
	 */
	public int dp(int dips){
		float scale=getResources().getDisplayMetrics().density;
		return (int) (dips * scale + 0.5f);
	}
	
	public void goBack(View v){
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * The cast needs a LevelGroupActivity as parent; it starts ApproveActivity, then this screen
	 * closes.
	 */
	public void enableAdmin(){
		((LevelGroupActivity)getParent()).enableAdmin();
		finish();
	}
}
