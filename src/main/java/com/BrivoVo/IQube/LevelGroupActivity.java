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
import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Lists the level groups read from levelgroups.txt and opens LevelListActivity for the one tapped.
 * Started with approveMode=yes, a tapped group instead receives the level named in the extra.
 */
public class LevelGroupActivity extends ActionBarActivity {
    /**
     * Kept in a field so the download can be waited on.
     */
    LevelDownloader levelDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levelgroups_portrait);
		// The stored list shows at once and is rebuilt when the download ends.
		loadGroups();
		levelDownloader=new LevelDownloader(this){
			@Override
			protected void onPostExecute(Object result){
				// AsyncTask runs onPostExecute on the main thread, so the views can be rebuilt
				// here.
				loadGroups();
			}
		};
		levelDownloader.execute();
	}
	
	/**
	 * Rebuilds the group list from the first line of levelgroups.txt, read as one leading field
	 * and then records of id, name, open, skin, n. Any error, including a missing file or a short
	 * record, is caught and printed, and the list stays as far as it got.
	 */
	public void loadGroups(){

		try{
			final File file = new File(getFilesDir(), "levelgroups.txt");
			FileInputStream fstream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			String line = br.readLine();
			br.close();
			// Index 0 is the leading field. With "5,6,Easy,0,0,30", the first group id is 6.
			String[] data=line.split(",");
			LinearLayout groupList = (LinearLayout)findViewById(R.id.grouplistview);
			// Cleared so that reloading after the download does not duplicate rows.
			groupList.removeAllViews();
			// The loop steps by five through the four ++i reads plus its own i++, so a record
			// short of five fields throws ArrayIndexOutOfBounds and ends the loop.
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
				++i;//n, not used here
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
						// Approve mode is read when tapped, from the intent that started this
						// screen.
						if("yes".equals(getIntent().getStringExtra("approveMode"))){
							approveLevel(id);
							return;
						}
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
	    Intent mainIntent = new Intent(LevelGroupActivity.this, BuildActivity.class);
	    mainIntent.putExtra("levelbuild","yes");
		startActivity(mainIntent);
	}

	/**
	 * Approves the level named in the intent into the group at the server, then returns to
	 * ApproveActivity.
	 */
	public void approveLevel(final int group){
		final String level=getIntent().getStringExtra("level");
		Thread r = new Thread(){
			// The request runs on its own thread, because Android does not allow network calls on
			// the main thread.
			public void run(){
				HttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				try{
					request.setURI(new URI("http://www.puzzle-host.example/iqube/approvelevel.php?level="+level+"&group="+group));
					client.execute(request);
				}
				catch(Exception e)
				{
					System.out.println("Error approving level: "+e.toString());
					e.printStackTrace();
				}
			}
		};
		r.start();
		// The screen reports OK and closes as soon as the request starts. Its outcome is only
		// printed.
		setResult(RESULT_OK);
		finish();
	}

	public void enableAdmin(){
		startActivity(new Intent(this, ApproveActivity.class));
	}

	public void clickPromoButton(View v){
		startActivity(new Intent(this, PromoCodeActivity.class));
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
