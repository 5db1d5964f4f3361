/*
 * Shows the levels of one level group as numbered blocks and starts PlayActivity for an open one.
 * onCreate takes the group id, name and an optional facebookId from the intent and gives the id
 * and facebookId to a MyBaseAdapter on the grid; onResume asks that adapter to reload. loadLevels
 * reads levels.txt for the group's level ids and a status file for those completed, then marks
 * each level completed, current or locked by its place in the list.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class LevelListActivity extends Activity{
	/**
	 * Ids of this group's levels in file order; position plus one is the number shown and the
	 * levelsubid sent on.
	 */
	LinkedList<String> levels;
	/**
	 * The ids from levels that appear in the status line, in the order of levels.
	 */
	LinkedList<String> levelStatus;
	String groupName;
	/**
	 * Stays 0 when the levelgroup extra is missing or not a number, since that parse throws and is
	 * swallowed.
	 */
	int groupid;
	GridView gv;
	MyBaseAdapter adapter;
    LevelDownloader levelDownloader;
    FrameLayout[] frameArray;
    
    /**
     * Chooses levelstatus<facebookId>.txt when set and non-empty, else levelstatus.txt; it is also
     * passed on to PlayActivity.
     */
    String facebookId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levellist_portrait);
		Intent intent = getIntent();

		// facebookId is read first, so it survives a bad levelgroup extra, while the title and
		// groupName are then left unset.
		try{
			facebookId=intent.getStringExtra("facebookId");
			System.out.println("Facebook ID is: "+facebookId);
			TextView tv=(TextView)findViewById(R.id.groupName);
			groupid=Integer.parseInt(intent.getStringExtra("levelgroup"));
			groupName=intent.getStringExtra("name");
			tv.setText(groupName);
		}catch(Exception e){
		}
				
		gv=(GridView)findViewById(R.id.gridview);
		adapter=new MyBaseAdapter(this,groupid,facebookId);
		gv.setAdapter(adapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			// Runs on every return to this screen, including first start; an exception here is
			// swallowed and the grid stays as it was.
			adapter.loadLevels();
			adapter.notifyDataSetChanged();
		}catch(Exception e){
		}
	}
	
	/**
	 * Builds the level list and completed set from files, then makes one frame per level. The
	 * frames go into frameArray, which MyBaseAdapter serves to the grid view.
	 */
	public void loadLevels(){
		// levels.txt holds one line: a leading field, then five-field records with the level id
		// first and the group id third. For "h,12,a,3,b,c" index 3 gives group 3, so "12" is
		// added. A short trailing record, a non-numeric group or a missing file ends in the catch,
		// keeping the ids added so far.
		try{
			levels=new LinkedList<String>();
			File file = new File(getFilesDir(), "levels.txt");
			FileInputStream fstream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String line=br.readLine();
			String[] levelData=line.split(",");
			System.out.println(line);
			for(int i=1;i<levelData.length;i+=5){
				if(Integer.parseInt(levelData[i+2])==groupid){
					levels.add(levelData[i]);
				}
			}
		}catch(Exception e){
		}
		
		try{
			levelStatus=new LinkedList<String>();
			File file;
			// A null facebookId, as when no extra was given, reads levelstatus.txt like an empty one.
			if(facebookId==null||facebookId.equals("")){
				file = new File(getFilesDir(), "levelstatus.txt");
				System.out.println("Reading from levelstatus.txt");
			}else{
				file = new File(getFilesDir(), "levelstatus"+facebookId+".txt");
				System.out.println("Reading from levelstatus"+facebookId+".txt");
			}
			FileInputStream fstream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String line=br.readLine();
			br.close();
			fstream.close();

			String[] levelStatusData=line.split(",");

			// A level counts as completed when its id equals any field of the status line.
			for(int i=0;i<levels.size();i++){
				for(int x=0;x<levelStatusData.length;x++){
					if(levelStatusData[x].equals(levels.get(i))){
						levelStatus.add(levels.get(i));
					}
				}
			}
		}catch(Exception e){
			System.out.println("Error: "+e.toString());
			// Only a missing file gets a fresh levelstatus.txt holding "0"; other errors, such as
			// an empty file whose null line makes split throw, leave the file alone.
			if(e instanceof FileNotFoundException){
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
		}
		
		System.out.println("Prepped GV..."+levels.size());
		
		frameArray=new FrameLayout[levels.size()];
		
		for(int i=0;i<levels.size();i++){
			System.out.println("Preparing FL...");
			final int x=i;
			FrameLayout fl=new FrameLayout(this);
			fl.setPadding(dp(10),dp(3),dp(10),dp(3));
			// A frame not yet added to a parent has no layout params, so it is given its own first.
			fl.setLayoutParams(new LinearLayout.LayoutParams(0,0));
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) fl.getLayoutParams();
			lp.weight=1;
			lp.width=LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height=LinearLayout.LayoutParams.MATCH_PARENT;
			if(i<levels.size()){
				ImageView iv=new ImageView(this);
				fl.addView(iv);
				FrameLayout.LayoutParams lpiv=(FrameLayout.LayoutParams) iv.getLayoutParams();
				lpiv.width=FrameLayout.LayoutParams.WRAP_CONTENT;
				lpiv.height=FrameLayout.LayoutParams.MATCH_PARENT;
				iv.setAdjustViewBounds(true);
				boolean locked=false;
				boolean current=false;
				// Example: ids A, B, C with only A completed give A the completed image, B the
				// current image since it follows a completed level, and C the locked image with no
				// number and no click listener.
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
				fl.addView(tv);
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
					// x fixes this frame's index, so each listener opens its own level.
					fl.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),PlayActivity.class);
							intent.putExtra("levelbuild","no");
							intent.putExtra("levelgroup",""+groupid);
							intent.putExtra("levelsubid",""+(x+1));
							intent.putExtra("levelid",levels.get(x));
							intent.putExtra("facebookId",facebookId);
							startActivity(intent);
				     }
				    });
				}
			}else{
				ImageView iv=new ImageView(this);
				fl.addView(iv);
				FrameLayout.LayoutParams lpiv=(FrameLayout.LayoutParams) iv.getLayoutParams();
				lpiv.width=FrameLayout.LayoutParams.WRAP_CONTENT;
				lpiv.height=FrameLayout.LayoutParams.MATCH_PARENT;
				iv.setAdjustViewBounds(true);
				iv.setImageResource(R.drawable.logoblocka);
				iv.setAlpha(0.0f);
			}
			System.out.println("Adding FL");
			frameArray[i]=fl;
		}
	}
	
	/**
	 * Rounds density-scaled dips to pixels: at density 1.5, dp(10) is 15 + 0.5 cut to 15 and dp(3)
	 * is 4.5 + 0.5 = 5.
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
	 * The cast needs a LevelGroupActivity as this activity's parent; that parent starts
	 * ApproveActivity, then this screen closes.
	 */
	public void enableAdmin(){
		((LevelGroupActivity)getParent()).enableAdmin();
		finish();
	}
}
