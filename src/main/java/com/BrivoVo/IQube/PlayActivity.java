/*
 * Hosts a GameView for playing or building a level and routes the layout's click handlers to it.
 * onCreate reads the intent extras (build flag, Facebook id and the group, sub-level and level
 * ids), inflates a layout that depends on mode and orientation, and hands the level or build mode
 * to the view. The field buildMode holds whether the editing tools are shown, and buildModeMode
 * holds the selected tool; toggleBuild switches between editing and testing. Methods such as
 * showWin, hideWin, setLevelLabel and setHelpBox post their view changes through runOnUiThread, so
 * they can be called from a non-UI thread. onConfigurationChanged swaps the play layout on
 * rotation and copies the level state into the newly inflated GameView.
 */
package com.BrivoVo.IQube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PlayActivity extends Activity {
	
	/**
	 * Looked up from the layout in onCreate and again after each orientation change, so this
	 * reference changes whenever the layout is reinflated.
	 */
	GameView gv;
	/**
	 * True while the editing tools are shown. It starts true only when the "levelbuild" extra
	 * equals "yes", and toggleBuild flips it.
	 */
	boolean buildMode;
	/**
	 * 0 when no tool is selected. Otherwise it holds the number last passed to gv.setBuildMode for
	 * the selected tool (1 to 10), and any nonzero value makes the next tool tap deselect instead
	 * of select.
	 */
	int buildModeMode;
	/**
	 * These stay 0 when the extras are missing or not numeric, because onCreate swallows the parse
	 * failures.
	 */
	int groupId=0,levelSubId=0,levelId=0;
	String facebookId;
	
	/**
	 * Set once in onCreate from the starting buildMode and never changed by toggleBuild. A screen
	 * opened for building therefore keeps the help box untouched and shows a toast instead of the
	 * win panel, even while testing.
	 */
	boolean buildScreenDisplayed=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get the build mode from the intent.
		Intent intent = getIntent();
		// If the extra is missing, equals throws a NullPointerException, which is caught, so
		// buildMode stays false and the screen opens in play mode.
		try{
			String buildIntent = intent.getStringExtra("levelbuild");
			System.out.println("buildMode: "+buildIntent);
			buildMode = buildIntent.equals("yes");
			buildScreenDisplayed=buildMode;//Set the build screen displayed variable
		}catch(Exception E){}
		
		//Get the other level stats
		try{
			facebookId = intent.getStringExtra("facebookId");
			System.out.println("PlayActivity: Set facebook id to "+facebookId);
			// The three parses share one try, so the first failure leaves it and every later id at
			// 0. For example, a levelgroup of "abc" leaves all three at 0, while a bad levelsubid
			// keeps the parsed groupId. facebookId is read first and survives either case.
			groupId = Integer.parseInt(intent.getStringExtra("levelgroup"));
			levelSubId = Integer.parseInt(intent.getStringExtra("levelsubid"));
			levelId = Integer.parseInt(intent.getStringExtra("levelid"));
		}catch(Exception E){}

		// Only the play screen follows the orientation; the build screen always uses the portrait
		// build layout.
		if (!buildMode){
			//Check orientation and set the layout
			if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				setContentView(R.layout.activity_play_landscape); else
					setContentView(R.layout.activity_play_portrait);
		}else{
			setContentView(R.layout.activity_build_portrait);
		}
		
		// Must come after setContentView, and each of the three layouts has to contain a view with
		// id GameView1.
		gv = (GameView)findViewById(R.id.GameView1);
		
		//Tell about our change so far
		if (buildMode)
		{
			// The no-argument call switches the view into editing. The int overload used by the
			// tool buttons only picks a tool.
			gv.setBuildMode();
			System.out.println("Build mode");
		}else{
			//Set the level
			gv.setLevel(levelId,levelSubId,groupId);
			
		}
		
		// Passes null when the facebookId extra is absent.
		gv.setFacebookId(facebookId);
	}
	
	/**
	 * Hides the win panel before resetting, so the reset board is not covered by the win buttons.
	 */
	public void resetLevel(View v)
	{
		//Hide the popup
		hideWin();
		//Reset the level
		gv.resetLevel();
	}
	

	/**
	 * Looks the panel up on each call instead of caching it, so the result follows whichever
	 * layout is currently set.
	 */
	public FrameLayout getFrame()
	{
		FrameLayout gameFrame = (FrameLayout)findViewById(R.id.GamePanel1);
		return gameFrame;
	}
	
	
	public int getLevel(){
		return 1;
	}

	public void increaseLevelSize(View v){
		gv.changeSize(1);
	}
	
	public void goBack(View v){
		this.finish();
	}
	
	/**
	 * Submission only proceeds once gv.levelComplete is set; otherwise the user just gets the
	 * playfirst toast. When testing, toggleBuild runs first to bring the tools back and call
	 * gv.testBuild before the level data is read.
	 */
	public void submitLevel(View v){
		//If level complete
		if (gv.levelComplete)
		{
			if (!buildMode)
				toggleBuild(); //Switch to build mode
			
			//Get the level data
			final String levelData = gv.level.getLevelData();
			
			//Test submit
			
			
					System.out.println("Submitting "+levelData);
					System.out.println("HEllo");
				    // The HTTP GET runs on its own thread because Android rejects network calls on
				    // the main thread. The activity shows the thanks toast and finishes without
				    // waiting, so the user sees thanks whether or not the request succeeds.
				    Thread thread = new Thread() {   
				        public void run() {  
							HttpClient httpclient = new DefaultHttpClient();
							HttpGet httpget = new HttpGet();

							try {
								// The serialized level data goes straight into the query string
								// with solveable=1. Any exception from building the URI or
								// executing the request is only printed, and the response is never
								// read.
								httpget.setURI(new URI("http://www.levelserver.example/iqube/submitidea.php?idea="+levelData+"&solveable=1"));

								httpclient.execute(httpget);
								
							} catch (Exception e) {
								System.out.println("Error submitting level: "+e.toString());
								e.printStackTrace();
							}
				        } 
				    };
				    thread.start();
			
			//Give thanks
			Toast.makeText(getApplicationContext(), this.getString(R.string.thanksforsubmitting), Toast.LENGTH_LONG).show();
			//Go back to menu
			this.finish();
		}else{
			//Let them know they can't submit yet
			Toast.makeText(getApplicationContext(), this.getString(R.string.playfirst), Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void decreaseLevelSize(View v){
		gv.changeSize(-1);
	}
	/**
	 * Each color tap first clears any selected tool, both in the view and on the tool images, so
	 * painting a color never combines with a tool. Only a checked button changes gv.buildColor.
	 * For example, checking "colorPink" sets it to 3, while an unchecked event leaves the previous
	 * color.
	 */
	public void changeColor(View v){
		boolean checked = ((RadioButton) v).isChecked();
		String tag = (String)v.getTag();
		
		//Reset build mode
		gv.setBuildMode(0);//Default methods
		buildModeMode=0;
		resetBuildMode();
		
		if (tag.equals("colorGreen"))
			if (checked)
				{gv.buildColor=1;}
		if (tag.equals("colorBlue"))
			if (checked)
				{gv.buildColor=2;}
		if (tag.equals("colorPink"))
			if (checked)
				{gv.buildColor=3;}
		if (tag.equals("colorOrange"))
			if (checked)
				{gv.buildColor=4;}
		if (tag.equals("colorYellow"))
			if (checked)
				{gv.buildColor=5;}
	}
	
	/**
	 * Every tap first restores all tool images through resetBuildMode, then handles the tag that
	 * matched. If any tool is selected (buildModeMode > 0), the tap clears the selection instead
	 * of selecting, even for a different button. For example, with Hole selected (2), tapping Warp
	 * only returns to 0, and a second tap selects Warp (6).
	 */
	public void setBuildMode(View v){
		String tag = (String)v.getTag();
		ImageView theView = (ImageView)v;
		
		//If build mode is being reset
		resetBuildMode();
		
		// Each branch either sets the unselected image and mode 0, or sets the selected image, the
		// tool number and a help key. The resetBuildMode inside the else branch repeats the one
		// above and clears the help again.
		if (tag.equals("cellDelete"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttondeletecell));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttondeletecellselected));gv.setBuildMode(1);buildModeMode=1;setBuildHelpBox(getApplicationContext(),"buildhelp1");
				}
		}
		if (tag.equals("cellHole"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonhole));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonholeselected));gv.setBuildMode(2);buildModeMode=2;setBuildHelpBox(getApplicationContext(),"buildhelp2");
				}
		}	
		if (tag.equals("blockSolid"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocksolid));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocksolidselected));gv.setBuildMode(3);buildModeMode=3;setBuildHelpBox(getApplicationContext(),"buildhelp3");
				}
		}
		if (tag.equals("blockTrans"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocktrans));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocktransselected));gv.setBuildMode(4);buildModeMode=4;setBuildHelpBox(getApplicationContext(),"buildhelp4");
				}
		}
		if (tag.equals("deleteBlock"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockdelete));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttondeleteblockselected));gv.setBuildMode(5);buildModeMode=5;setBuildHelpBox(getApplicationContext(),"buildhelp5");
				}
		}
		// The tool numbers do not follow the button order: coloredCell is mode 7 with key
		// buildhelp6, while warp below is mode 6 with key buildhelp7.
		if (tag.equals("coloredCell"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttoncoloredcell));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttoncoloredcellselected));gv.setBuildMode(7);buildModeMode=7;setBuildHelpBox(getApplicationContext(),"buildhelp6");
				}
		}
		if (tag.equals("warp"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonwarp));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonwarpselected));gv.setBuildMode(6);buildModeMode=6;setBuildHelpBox(getApplicationContext(),"buildhelp7");
				}
		}
		if (tag.equals("deathCell"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonskull));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonskullselected));gv.setBuildMode(8);buildModeMode=8;setBuildHelpBox(getApplicationContext(),"buildhelp8");
				}		}
		if (tag.equals("numbersCell"))
		{
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonnumbers));gv.setBuildMode(0);buildModeMode=0;}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonnumbersselected));gv.setBuildMode(9);buildModeMode=9;setBuildHelpBox(getApplicationContext(),"buildhelp9");
				}		}
		if (tag.equals("buttonMetalBlock"))
		{
			// Besides the usual steps, the metal block tool clears gv.metalBlockCounter and
			// gv.metalBlockParent in both directions. Only on deselecting does it start
			// gv.startUpdateSolveabilityThread.
			if (buildModeMode>0)
				{theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonmetalblock));gv.setBuildMode(0);gv.metalBlockCounter=0;gv.metalBlockParent=0;buildModeMode=0;gv.startUpdateSolveabilityThread();}else{
					resetBuildMode();theView.setImageDrawable(getResources().getDrawable(R.drawable.buttonmetalblockselected));gv.setBuildMode(10);buildModeMode=10;gv.metalBlockCounter=0;gv.metalBlockParent=0;setBuildHelpBox(getApplicationContext(),"buildhelp10");
				}		}

	}
	
	/**
	 * Click-handler wrapper so the layout can reach toggleBuild, which takes no View.
	 */
	public void disableBuild(View v)
	{
		this.toggleBuild();
		

		
	}
	
	/**
	 * Flips buildMode and clears buildModeMode, but leaves the tool images as they are. Views and
	 * the label text are fetched on the calling thread, and only the visibility and text changes
	 * are posted to the UI thread. gv.testBuild is called in both directions, after the UI change
	 * has been queued.
	 */
	public void toggleBuild(){
		
		//Update UI thread or get into a whole world of issues.
		
		if (buildMode){
			//Set to test mode
			buildMode=!buildMode;
			buildModeMode = 0;
			final Button decreaseButton = (Button)this.findViewById(R.id.decreaseButton);
			final Button increaseButton = (Button)this.findViewById(R.id.increaseButton);
			final LinearLayout toolbox = (LinearLayout)this.findViewById(R.id.toolbox);
			final LinearLayout colors = (LinearLayout)this.findViewById(R.id.colors);
			final TextView builderHelpBox = (TextView)this.findViewById(R.id.builderHelpBox);
			final Button playButton = (Button)this.findViewById(R.id.playButton);
			
			// getIdentifier returns 0 for an unknown name, and getString(0) then throws
			// Resources.NotFoundException. That would abort the toggle before testBuild.
			final String text=this.getString(getApplicationContext().getResources().getIdentifier("stop","string", getApplicationContext().getPackageName()));
			
			//Change the stuff
			runOnUiThread(new Runnable() {
				
			    @Override
			    public void run() {
			    	decreaseButton.setVisibility(View.INVISIBLE);
					increaseButton.setVisibility(View.INVISIBLE);
					toolbox.setVisibility(View.INVISIBLE);
					colors.setVisibility(View.INVISIBLE);
					builderHelpBox.setVisibility(View.INVISIBLE);
					playButton.setText(text);
			    }
			});
			
		}else{
			//Set to build mode
			buildMode=!buildMode;
			buildModeMode = 0;
			//Show the increase and decrease button
			final Button decreaseButton = (Button)this.findViewById(R.id.decreaseButton);
			final Button increaseButton = (Button)this.findViewById(R.id.increaseButton);
			final LinearLayout toolbox = (LinearLayout)this.findViewById(R.id.toolbox);
			final LinearLayout colors = (LinearLayout)this.findViewById(R.id.colors);
			final TextView builderHelpBox = (TextView)this.findViewById(R.id.builderHelpBox);
			final Button playButton = (Button)this.findViewById(R.id.playButton);
			
			final String text=this.getString(getApplicationContext().getResources().getIdentifier("test","string", getApplicationContext().getPackageName()));
			
			//Change the stuff
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	decreaseButton.setVisibility(View.VISIBLE);
					increaseButton.setVisibility(View.VISIBLE);
					toolbox.setVisibility(View.VISIBLE);
					colors.setVisibility(View.VISIBLE);
					builderHelpBox.setVisibility(View.VISIBLE);
					playButton.setText(text);

			    }
			});
		}
		
		//Trigger testbuild
		gv.testBuild();
	}
	
	/**
	 * Restores the unselected image on all ten tool buttons, so at most one button shows a
	 * selected image after setBuildMode. No lookup is null-checked, so every one of these ids must
	 * exist in the current layout.
	 */
	public void resetBuildMode(){
		//Reset all the buttons
		
		ImageView cellDeleteView = (ImageView)this.findViewById(R.id.buttonCellDelete);
		cellDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.buttondeletecell));
		
		ImageView holeView = (ImageView)this.findViewById(R.id.buttonHole);
		holeView.setImageDrawable(getResources().getDrawable(R.drawable.buttonhole));
		
		ImageView blockSolidView = (ImageView)this.findViewById(R.id.buttonBlockSolid);
		blockSolidView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocksolid));
		
		ImageView blockTransView = (ImageView)this.findViewById(R.id.buttonBlockTrans);
		blockTransView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocktrans));
		
		ImageView blockDeleteView = (ImageView)this.findViewById(R.id.buttonBlockDelete);
		blockDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockdelete));
		
		ImageView coloredCellView = (ImageView)this.findViewById(R.id.buttonBlockColoredCell);
		coloredCellView.setImageDrawable(getResources().getDrawable(R.drawable.buttoncoloredcell));
		
		ImageView warpView = (ImageView)this.findViewById(R.id.buttonWarp);
		warpView.setImageDrawable(getResources().getDrawable(R.drawable.buttonwarp));
		
		ImageView deathCellView = (ImageView)this.findViewById(R.id.buttonDeathCell);
		deathCellView.setImageDrawable(getResources().getDrawable(R.drawable.buttonskull));
		
		ImageView numbersView = (ImageView)this.findViewById(R.id.buttonNumbers);
		numbersView.setImageDrawable(getResources().getDrawable(R.drawable.buttonnumbers));
		
		ImageView metalBlockView = (ImageView)this.findViewById(R.id.buttonMetalBlock);
		metalBlockView.setImageDrawable(getResources().getDrawable(R.drawable.buttonmetalblock));

		//Clear help
		setBuildHelpBox(this.getApplicationContext(),"");
		
	}
	
	/**
	 * The label text is built inside the runnable, on the UI thread. The tutorial help is chosen
	 * only for group 6, levels 1 to 8, which map to help1 through help8; anything else gets help0.
	 * For example, group 6 level 3 gives "help3", and group 2 level 3 gives "help0". Any exception
	 * is printed, and the help update is skipped if the failure happens before it.
	 */
	public void setLevelLabel(int levelNumber)
	{
		try{
			System.out.println("LABEL: Beginning setLevelLAbel: "+levelNumber);
			final TextView levelLabel = (TextView)this.findViewById(R.id.levelLabel);
			final int newLevel=levelNumber;
			
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	final String newLabel = PlayActivity.this.getString(R.string.level)+" "+newLevel;
					
					levelLabel.setText(newLabel);
					levelLabel.postInvalidate();
			    }
			});

	
			System.out.println("LABEL: Changed level label to "+levelNumber);
			
			//Set tutorial stuff
			if (levelNumber==1&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help1");
			}else
			if (levelNumber==2&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help2");
			}else
			if (levelNumber==3&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help3");
			}else
			if (levelNumber==4&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help4");
			}else
			if (levelNumber==5&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help5");
			}else
			if (levelNumber==6&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help6");
			}else
			if (levelNumber==7&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help7");
			}else
			if (levelNumber==8&&groupId==6)
			{
				setHelpBox(this.getApplicationContext(),"help8");
			}else
			setHelpBox(this.getApplicationContext(),"help0");
		}catch(Exception E)
		{
			System.out.println("LABEL: Failed - "+E.toString());
		}
		
	}
	
	/**
	 * Unlocks admin mode only on group 1, sub level 7, when cell 21 holds at least one block:
	 * opens the review of submitted levels. Any exception is caught and printed.
	 */
	public void checkAdminMode(View v){
		try{
		//Check level
		if (levelSubId==7&&groupId==1)
			{
				// Index 21 needs at least 22 cells; on a smaller level the out-of-bounds exception
				// falls into the catch below and nothing opens.
				if (gv.level.cell[21].noBlocks()>0)
				{
					startActivity(new Intent(this, ApproveActivity.class));
					//Go back to the level screen.
					this.finish();
				}
			}
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}
	
	/**
	 * On a play launch, this resets the help text to help0 and then hides the help box while
	 * showing the win, next and share views. The winbutton layout may be absent, hence the null
	 * check. setHelpBox called inside the runnable posts another runnable, which runOnUiThread
	 * runs at once because this already runs on the UI thread.
	 */
	public void showWin(){
		if (buildScreenDisplayed==false){
			System.out.println("shown");
			//Find everything
			final LinearLayout winLayout = (LinearLayout)this.findViewById(R.id.winbutton);
			final Button nextButton = (Button)this.findViewById(R.id.nextLevelButton);
			final Button shareButton = (Button)this.findViewById(R.id.shareButton);
			final TextView helpBox = (TextView)this.findViewById(R.id.helpbox);
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	setHelpBox(getApplicationContext(),"help0");
			        //Show everything
					if (winLayout!=null)
						winLayout.setVisibility(View.VISIBLE);
					helpBox.setVisibility(View.INVISIBLE);
					nextButton.setVisibility(View.VISIBLE);
					shareButton.setVisibility(View.VISIBLE);
			    }
			});

		}else{
			System.out.println("Not shown");
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	// A build launch never shows the win panel; the user gets the buildhelp toast
			    	// instead.
			    	Toast.makeText(getApplicationContext(), PlayActivity.this.getString(R.string.buildhelp), Toast.LENGTH_LONG).show();
			    }
			});
		}
		
	}
	
	/**
	 * On a play launch this reverses showWin and makes the help box visible again. On a build
	 * launch it hides only the submit button.
	 */
	public void hideWin(){
		if (buildScreenDisplayed==false)
		{
		   //hide
			System.out.println("hidden");
			//Find everything
			final LinearLayout winLayout = (LinearLayout)this.findViewById(R.id.winbutton);
			final Button nextButton = (Button)this.findViewById(R.id.nextLevelButton);
			final Button shareButton = (Button)this.findViewById(R.id.shareButton);
			final TextView helpBox = (TextView)this.findViewById(R.id.helpbox);
			//Hide everything
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
					helpBox.setVisibility(View.VISIBLE);
					
					if (winLayout!=null)
						winLayout.setVisibility(View.INVISIBLE);
				
					nextButton.setVisibility(View.INVISIBLE);
					shareButton.setVisibility(View.INVISIBLE);
			    }
			});
		}else{
			//Hide the submit button
			final Button submitButton = (Button)this.findViewById(R.id.submitButton);
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	submitButton.setVisibility(View.INVISIBLE);
			    }
			});
		}
	}
	
	/**
	 * Forwards the tap to the view, which chooses and loads the next level.
	 */
	public void nextLevelButton(View v)
	{
		gv.nextLevelButton();
	}
	
	/**
	 * Resolves the help string by resource name at run time. An unknown name makes getString throw
	 * Resources.NotFoundException to the caller; setLevelLabel catches it, and showWin's runnable
	 * does not. On a build launch the call does nothing.
	 */
	public void setHelpBox(Context context,String helpIdentifier){
		if (buildScreenDisplayed==false)
		{
			final TextView help = (TextView)this.findViewById(R.id.helpbox);
			final String text=this.getString(context.getResources().getIdentifier(helpIdentifier,"string",context.getPackageName()));
			

			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	help.setText(text);
			    	help.postInvalidate();
			    }
			});
			
			
			
		}
	}
	
	public void setBuildHelpBox(Context context,String helpIdentifier){
		//Disabled
	}
	
	/**
	 * Builds a share link and picture for gv.levelId and names gv.levelSubId in the text. It reads
	 * the view's current ids, not the activity's fields set in onCreate.
	 */
	public void facebookClick(View v)
	{
		ShareLinkContent content = new ShareLinkContent.Builder()
		.setContentUrl(Uri.parse("http://www.levelserver.example/iqube/storebridge.php?level="+gv.levelId))
		.setContentTitle("IQube")
		.setContentDescription("I need help with level "+gv.levelSubId+" on IQube! Can you help? Click here to join the fun.")
		.setImageUrl(Uri.parse("http://www.levelserver.example/iqube/levelpicture.php?level="+gv.levelId))
		.build();
		
		ShareDialog.show(this, content);
	}
	
	/**
	 * Same dialog as facebookClick, but the link carries no level parameter; only the picture
	 * names gv.levelId.
	 */
	public void shareButton(View v){
		ShareLinkContent content = new ShareLinkContent.Builder()
		.setContentUrl(Uri.parse("http://www.levelserver.example/iqube/storebridge.php"))
		.setContentTitle("IQube")
		.setContentDescription("I just finished level "+gv.levelSubId+" on IQube! Do you have the brain power? Click here to join the fun.")
		.setImageUrl(Uri.parse("http://www.levelserver.example/iqube/levelpicture.php?level="+gv.levelId))
		.build();
		
		ShareDialog.show(this, content);
		
	}
	
	/**
	 * Graphics are reloaded on every resume, including the first one right after onCreate.
	 */
	@Override
	public void onResume(){
		super.onResume();
		//Load graphics
		gv.loadGraphics();
	}
	
	/**
	 * Runs instead of recreating the activity only when the activity declares it handles
	 * orientation changes. Only the play screen reacts, and any orientation other than landscape
	 * or portrait leaves the current layout in place.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		//Just copy the level stuff across and set up for the other orientation
		if (buildMode==false){
			boolean changeOrientation=false;
			
			
			
			if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
				{
					setContentView(R.layout.activity_play_landscape);
					changeOrientation=true;
					System.out.println("Changing to landscape...");
				}else
					if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
					{
						setContentView(R.layout.activity_play_portrait);
						changeOrientation=true;
						System.out.println("Changing to portrait...");
					}

			if (changeOrientation) //If landscape or portrait
				{
					//Save the level
					Level level = new Level(gv.level);
					Level resetLevel = new Level(gv.resetLevel);
					int levelId = gv.levelId;
					int levelSubId = gv.levelSubId;
					int groupId = gv.groupId;
					boolean levelComplete = gv.levelComplete;
					boolean endAnimFinished = gv.endAnimFinished;
					boolean showLevelComplete = gv.showLevelComplete;
					//Reload the gameview
					gv = (GameView)findViewById(R.id.GameView1);
					gv.setLevel(level,resetLevel,levelId,levelSubId,groupId);
					// The level, ids and completion flags are restored on the new view, and
					// changedOrientation is set so the view can tell this load apart from a fresh
					// one.
					gv.changedOrientation=true;
					gv.levelComplete=levelComplete;
					gv.endAnimFinished=endAnimFinished;
					gv.showLevelComplete=showLevelComplete;
					
					//Show the win menu if neccesary
					if (gv.showLevelComplete)
					{
						showWin();
					}
					
					if (buildMode)
					{
						gv.setBuildMode();
						System.out.println("Build mode");
					}
				}
			
		}
	}
}
