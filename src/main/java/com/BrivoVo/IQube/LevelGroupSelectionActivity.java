package com.BrivoVo.IQube;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Lists the level groups read from levelgroups.txt and opens LevelListActivity for the one tapped.
 */
public class LevelGroupSelectionActivity extends ActionBarActivity {
    LevelDownloader levelDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levelgroups_portrait);
		loadGroups();
	}
	
	/**
	 * Rebuilds the group list from the first line of levelgroups.txt, read as one leading field
	 * and then records of id, name, open, skin. Any error, including a missing file or a short
	 * record, is caught and printed, and the list stays as far as it got.
	 */
	public void loadGroups(){

		try{
			final File file = new File(getFilesDir(), "levelgroups.txt");
			FileInputStream fstream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String test = br.readLine();
			String[] data=test.split(",");
			LinearLayout groupList = (LinearLayout)findViewById(R.id.grouplistview);
			groupList.removeAllViews();
			// The loop steps by four through the three ++i reads plus its own i++, so a record
			// short of four fields throws ArrayIndexOutOfBounds and ends the loop.
			for(int i=1;i<data.length;i++){
				System.out.println("begin.");
				final int id=Integer.parseInt(data[i]);
				System.out.println(""+id);
				final String name=data[++i];
				System.out.println(""+name);
				int open=Integer.parseInt(data[++i]);
				System.out.println(""+open);
				int skin=Integer.parseInt(data[++i]);
				System.out.println(""+skin);
				final float scale=getResources().getDisplayMetrics().density;
				// Converts dp to pixels rounded to nearest; at density 2.0, 15dp gives (int)(30.5)
				// = 30.
				int pixels=(int) (15 * scale + 0.5f);
				
				LinearLayout groupll=new LinearLayout(this);
				groupll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
								
				GradientDrawable shape=new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				shape.setColor(0xFFeeeeee);
				shape.setStroke(0, 0xFFffffff);
				shape.setCornerRadius(pixels);
				groupll.setBackground(shape);
				
				pixels = (int) (10 * scale + 0.5f);
				groupll.setPadding(pixels, pixels, pixels, pixels);
				groupll.setOrientation(LinearLayout.HORIZONTAL);
				// This cast works only because the params set above are LinearLayout.LayoutParams,
				// which extend MarginLayoutParams.
				ViewGroup.MarginLayoutParams groupllLayoutParams = (ViewGroup.MarginLayoutParams) groupll.getLayoutParams();
				pixels=(int) (3 * scale + 0.5f);
				groupllLayoutParams.topMargin = pixels;
				
				ImageView iv=new ImageView(this);
				iv.setImageResource(R.drawable.logoblocka);
				ViewGroup.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				pixels = (int) (40 * scale + 0.5f);
				
				layoutParams.width=pixels;
				iv.setLayoutParams(layoutParams);
				iv.setAdjustViewBounds(true);
				groupll.addView(iv);

				LinearLayout textll=new LinearLayout(this);
				textll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
				textll.setOrientation(LinearLayout.HORIZONTAL);
				pixels = (int) (15 * scale + 0.5f);
				textll.setPadding(pixels, 0, 0, 0);
				
				TextView tv=new TextView(this);
				tv.setText(name);
				tv.setTextSize(20);
				textll.addView(tv);
				
				groupll.addView(textll);
	
				// id and name are final so that the listener can capture the values of this
				// record.
				groupll.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),LevelListActivity.class);
						// The group id is passed as a String, and LevelListActivity parses it back
						// with Integer.parseInt.
						intent.putExtra("levelgroup",""+id);
						intent.putExtra("name",name);
						startActivity(intent);
			     }
			    });
				
				groupList.addView(groupll);
				System.out.println("Added group.");
			}
		}catch(Exception e){
			System.out.println("Level groups file not found!"+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens BuildActivity in level-build mode.
	 */
	public void clickGroupButton(View v){
	    Intent mainIntent = new Intent(LevelGroupSelectionActivity.this, BuildActivity.class);
	    mainIntent.putExtra("levelbuild","yes");
		startActivity(mainIntent);
	}

	public void goBack(View v){
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
