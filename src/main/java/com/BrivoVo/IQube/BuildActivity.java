/*
 * Hosts a GameView either as a level editor or as a play screen. onCreate reads the launch extras
 * that pick builder mode and the level identifiers. Toolbar handlers then turn button taps into
 * numeric build modes and block colours on the view. toggleBuild switches between editing and test
 * play: it hides or shows the tool panels and relabels the play button, then calls gv.testBuild.
 * buildScreenDisplayed is fixed at creation and decides whether win and help widgets appear or a
 * toast replaces them. A completed level is sent to a server from a background thread, and the
 * share buttons open a Facebook share dialog.
 */
package com.BrivoVo.IQube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * gv is bound in onCreate, and almost every handler below dereferences it.
 */
public class BuildActivity extends Activity {
	//Communicates with the GameView
	boolean buildMode;
	/**
	 * Mirrors the mode last passed to gv.setBuildMode. 0 means no tool; 1 to 10 are set by the
	 * tool buttons in setBuildMode, for example 2 for cellHole and 10 for buttonMetalBlock.
	 */
	int buildModeMode;
	int groupId=0;
	int levelSubId=0;
	int levelId=0;
	GameView gv;
	/**
	 * Copied from buildMode only in onCreate; toggleBuild never changes it, so win and help
	 * behaviour stays tied to how the activity was launched.
	 */
	boolean buildScreenDisplayed=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
		// If the "levelbuild" extra is absent, getStringExtra returns null and equals throws. The
		// exception is swallowed, and both flags keep their default of false, which gives the play
		// screen.
		try{
			String buildIntent = intent.getStringExtra("levelbuild");
			System.out.println("buildMode: "+buildIntent);
			//If this activity is being displayed from the builder.
			if (buildIntent.equals("yes")) buildMode = true;
			else buildMode = false;
			buildScreenDisplayed = buildMode;
		}
        catch(Exception e)
        {
        	
        }
		// Parsing stops at the first missing or non-numeric extra. For example, with no
		// "levelsubid", groupId is still set while levelSubId and levelId stay 0.
		try{
			groupId=Integer.parseInt(intent.getStringExtra("levelgroup"));
			levelSubId=Integer.parseInt(intent.getStringExtra("levelsubid"));
			levelId=Integer.parseInt(intent.getStringExtra("levelid"));
		}
        catch(Exception e)
        {
        	
        }
        // The layout must be inflated before findViewById, otherwise gv would be null.
        setContentView(R.layout.activity_build_portrait);
        gv = (GameView) findViewById(R.id.GameView1);
		gv.setBuildMode();
		System.out.println("Build mode");
	}
	
	/**
	 * Hides the win or submit controls before resetting the board, so a replay starts without
	 * them.
	 */
	public void resetLevel(View v){
		hideWin();
		gv.resetLevel();
	}
	
	public FrameLayout getFrame(){
		FrameLayout gameFrame = (FrameLayout) findViewById(R.id.GamePanel1);
		return gameFrame;
	}
	
	public int getLevel(){
		return 1;
	}

	public void increaseLevelSize(View v){
		gv.changeSize(1);
	}
	
	public void goBack(View v){
		finish();
	}
	
	public void submitLevel(View v){
		// Submission is refused until the level has been solved in test play, which gives the
		// server only levels that were shown to be solvable.
		if (gv.levelComplete==true){
			// A submit made during test play first switches back to building, and that switch also
			// calls gv.testBuild.
			if (buildMode==false) toggleBuild();
			// The data is captured in a final local before the thread starts, so the anonymous
			// thread can read it.
			final String levelData = gv.level.getLevelData();
			System.out.println("Submitting "+levelData);
			System.out.println("HEllo");
			Thread r = new Thread(){
				public void run(){
					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet();
					try{
						// URLEncoder escapes spaces and reserved characters so the whole level
						// string travels as one query value; solveable is always sent as 1.
						request.setURI(new URI("http://www.puzzle-host.example/iqube/submitidea.php?idea="+URLEncoder.encode(levelData, "UTF-8")+"&solveable=1"));
						client.execute(request);

					}
					catch(Exception e)
					{
						System.out.println("Error submitting level: "+e.toString());
						e.printStackTrace();
					}
				}
			};
			r.start();
			// The thank-you toast and finish happen straight away, without waiting for the upload,
			// whose errors are only logged.
			Toast.makeText(getApplicationContext(), getString(R.string.thanksforsubmitting), Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(), getString(R.string.playfirst), Toast.LENGTH_LONG).show();
		}
		
	}
	
	public void decreaseLevelSize(View v){
		gv.changeSize(-1);
	}

	public void changeColor(View v){
		// Assumes the view is a RadioButton carrying a String tag; any other view makes these
		// casts throw.
		boolean checked = ((RadioButton) v).isChecked();
		String tag =(String) v.getTag();

        // Choosing any colour first drops the active tool and restores all tool icons, so the next
        // board tap uses colour mode 0.
        gv.setBuildMode(0);
        buildModeMode = 0;
        resetBuildMode();
            // Only a checked button changes buildColor, to 1 to 5 for green, blue, pink, orange
            // and yellow; an unknown tag leaves it unchanged.
            if (tag.equals("colorGreen") && checked) gv.buildColor = 1;
            if (tag.equals("colorBlue") && checked) gv.buildColor = 2;
            if (tag.equals("colorPink") && checked) gv.buildColor= 3;
        if (tag.equals("colorOrange") && checked) gv.buildColor = 4;
        if (tag.equals("colorYellow") && checked) gv.buildColor = 5;

	}
	
	/**
	 * Each tool button is a toggle keyed by its tag: from no tool it selects that tool, its
	 * highlighted icon and its mode; otherwise it returns to mode 0.
	 */
	public void setBuildMode(View v)
	{
		String tag =(String) v.getTag();
        ImageView iv = (ImageView) v;
        // Clears every highlight first, so at most one tool icon looks selected after the tap.
        resetBuildMode();

        if (tag.equals("cellDelete")) {
            // The test is buildModeMode > 0, not "this tool is active", so with any tool on, a tap
            // on another tool only turns tools off. For example, with hole (2) active, a tap on
            // blockSolid gives mode 0, and a second tap gives mode 3.
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttondeletecell));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else{
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttondeletecellselected));
                gv.setBuildMode(1);
                buildModeMode=1;
                setBuildHelpBox(getApplicationContext(),"buildhelp1");
            }
        }
        if (tag.equals("cellHole")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonhole));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else{
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonholeselected));
                gv.setBuildMode(2);
                buildModeMode=2;
                setBuildHelpBox(getApplicationContext(),"buildhelp2");
            }
        }
        if (tag.equals("blockSolid")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocksolid));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocksolidselected));
                gv.setBuildMode(3);
                buildModeMode=3;
                setBuildHelpBox(getApplicationContext(),"buildhelp3");
            }
        }
        if (tag.equals("blockTrans")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocktrans));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocktransselected));
                gv.setBuildMode(4);
                buildModeMode=4;
                setBuildHelpBox(getApplicationContext(),"buildhelp4");
            }
        }
        if (tag.equals("deleteBlock")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockdelete));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttondeleteblockselected));
                gv.setBuildMode(5);
                buildModeMode=5;
                setBuildHelpBox(getApplicationContext(),"buildhelp5");
            }
        }
        if (tag.equals("coloredCell")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttoncoloredcell));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttoncoloredcellselected));
                // Mode numbers and help keys do not line up: coloredCell is mode 7 with
                // buildhelp6, and warp is mode 6 with buildhelp7.
                gv.setBuildMode(7);
                buildModeMode=7;
                setBuildHelpBox(getApplicationContext(), "buildhelp6");
            }
        }
        if (tag.equals("warp")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonwarp));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonwarpselected));
                gv.setBuildMode(6);
                buildModeMode=6;
                setBuildHelpBox(getApplicationContext(), "buildhelp7");
            }
        }
        if (tag.equals("deathCell")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonskull));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonskullselected));
                gv.setBuildMode(8);
                buildModeMode=8;
                setBuildHelpBox(getApplicationContext(), "buildhelp8");
            }
        }
        if (tag.equals("numbersCell")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonnumbers));
                gv.setBuildMode(0);
                buildModeMode=0;
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonnumbersselected));
                gv.setBuildMode(9);
                buildModeMode=9;
                setBuildHelpBox(getApplicationContext(),"buildhelp9");
            }
        }
        if (tag.equals("buttonMetalBlock")) {
            if (buildModeMode>0) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonmetalblock));
                gv.setBuildMode(0);
                // The metal-block counter and parent are zeroed both on entering and on leaving
                // this tool, so each placement session starts from zero.
                gv.metalBlockCounter = 0;
                gv.metalBlockParent = 0;
                buildModeMode=0;
                // Leaving metal-block mode, and no other tool, starts the view's solvability
                // update thread.
                gv.startUpdateSolveabilityThread();
            }
            else {
                resetBuildMode();
                iv.setImageDrawable(getResources().getDrawable(R.drawable.buttonmetalblockselected));
                gv.setBuildMode(10);
                buildModeMode=10;
                gv.metalBlockCounter = 0;
                gv.metalBlockParent = 0;
                setBuildHelpBox(getApplicationContext(),"buildhelp10");
            }
        }
	}
	
	public void disableBuild(View v){
		toggleBuild();
	}

	/**
	 * Flips between editing and test play, and may be called from other threads: the views and
	 * label text are fetched here, but the widget changes are posted with runOnUiThread.
	 */
	public void toggleBuild(){
		if (buildMode==true){
			buildMode=false;
			buildModeMode=0;
			final Button decreaseButton = (Button) findViewById(R.id.decreaseButton);
			final Button increaseButton = (Button) findViewById(R.id.increaseButton);
			final LinearLayout toolbox = (LinearLayout) findViewById(R.id.toolbox);
			final LinearLayout colors = (LinearLayout) findViewById(R.id.colors);
			final TextView builderHelpBox = (TextView) findViewById(R.id.builderHelpBox);
			final Button playButton = (Button) findViewById(R.id.playButton);
            // The label is resolved by resource name, "stop" while testing and "test" while
            // building, so both names must exist as string resources or getString fails.
            int tid = getApplicationContext().getResources().getIdentifier("stop", "string", getApplicationContext().getPackageName());
			final String text = getString(tid);
			runOnUiThread(new Runnable() {
				public void run() {
					decreaseButton.setVisibility(Button.INVISIBLE);
					increaseButton.setVisibility(Button.INVISIBLE);
					toolbox.setVisibility(Button.INVISIBLE);
					colors.setVisibility(Button.INVISIBLE);
					builderHelpBox.setVisibility(TextView.INVISIBLE);
					playButton.setText(text);
				  }
				 });
		}
        else
        {
        	buildMode=true;
        	buildModeMode=0;
            final Button decreaseButton = (Button) findViewById(R.id.decreaseButton);
            final Button increaseButton = (Button) findViewById(R.id.increaseButton);
            final LinearLayout toolbox = (LinearLayout) findViewById(R.id.toolbox);
            final LinearLayout colors = (LinearLayout) findViewById(R.id.colors);
            final TextView builderHelpBox = (TextView) findViewById(R.id.builderHelpBox);
            final Button playButton = (Button) findViewById(R.id.playButton);
            int tid = getApplicationContext().getResources().getIdentifier("test", "string", getApplicationContext().getPackageName());
            final String text = getString(tid);
            runOnUiThread(new Runnable() {
                public void run() {
        			decreaseButton.setVisibility(Button.VISIBLE);
        			increaseButton.setVisibility(Button.VISIBLE);
        			toolbox.setVisibility(Button.VISIBLE);
        			colors.setVisibility(Button.VISIBLE);
        			builderHelpBox.setVisibility(TextView.VISIBLE);
                    playButton.setText(text);
                }
            });
        }
		// Runs in both branches right after posting the UI change, without waiting for that
		// runnable to finish.
		gv.testBuild();
	}

	/**
	 * Restores the unselected icon on all ten tool buttons and clears the build help text; it
	 * changes no mode by itself.
	 */
	public void resetBuildMode(){
		ImageView cellDeleteView = (ImageView) findViewById(R.id.buttonCellDelete);
		cellDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.buttondeletecell));
		ImageView holeView = (ImageView) findViewById(R.id.buttonHole);
		holeView.setImageDrawable(getResources().getDrawable(R.drawable.buttonhole));
		ImageView blockSolidView = (ImageView) findViewById(R.id.buttonBlockSolid);
		blockSolidView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocksolid));
		ImageView blockTransView = (ImageView) findViewById(R.id.buttonBlockTrans);
		blockTransView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblocktrans));
		ImageView blockDeleteView = (ImageView) findViewById(R.id.buttonBlockDelete);
		blockDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.buttonblockdelete));
		ImageView coloredCellView = (ImageView) findViewById(R.id.buttonBlockColoredCell);
		coloredCellView.setImageDrawable(getResources().getDrawable(R.drawable.buttoncoloredcell));
		ImageView warpView = (ImageView) findViewById(R.id.buttonWarp);
		warpView.setImageDrawable(getResources().getDrawable(R.drawable.buttonwarp));
		ImageView deathCellView = (ImageView) findViewById(R.id.buttonDeathCell);
		deathCellView.setImageDrawable(getResources().getDrawable(R.drawable.buttonskull));
		ImageView numbersView = (ImageView) findViewById(R.id.buttonNumbers);
		numbersView.setImageDrawable(getResources().getDrawable(R.drawable.buttonnumbers));
        ImageView metalBlockView = (ImageView) findViewById(R.id.buttonMetalBlock);
        metalBlockView.setImageDrawable(getResources().getDrawable(R.drawable.buttonmetalblock));
		setBuildHelpBox(getApplicationContext(), "");
		}

	/**
	 * Updates the level label on the UI thread and picks a help text. Levels 1 to 8 of group 6 get
	 * "help1" to "help8"; any other level gets "help0". Any exception, such as a missing view or
	 * string, is logged and otherwise ignored.
	 */
	public void setLevelLabel(int l){
        try {
            System.out.println("LABEL: Beginning setLevelLAbel: " + l);
            final TextView tv = (TextView) findViewById(R.id.levelLabel);
            final int newLevel = l;
            runOnUiThread(new Runnable() {
                public void run() {
                    String newLabel = getString(R.string.level) +" "+newLevel;
                    tv.setText(newLabel);
                    tv.postInvalidate();
                }
            });
			System.out.println("LABEL: Changed level label to "+l);
			//Detect level
			if (l==1 && groupId==6){
				setHelpBox(getApplicationContext(),"help1");
			}
			else if (l==2 && groupId==6){
				setHelpBox(getApplicationContext(),"help2");
			}
			else if (l==3 && groupId==6){
				setHelpBox(getApplicationContext(),"help3");
			}
			else if (l==4 && groupId==6){
				setHelpBox(getApplicationContext(),"help4");
			}
			else if (l==5 && groupId==6){
				setHelpBox(getApplicationContext(),"help5");
			}
			else if (l==6 && groupId==6){
				setHelpBox(getApplicationContext(),"help6");
			}
			else if (l==7 && groupId==6){
				setHelpBox(getApplicationContext(),"help7");
			}
			else if (l==8 && groupId==6){
				setHelpBox(getApplicationContext(),"help8");
			}
            else{
                setHelpBox(getApplicationContext(),"help0");
            }
		}
		catch(Exception e){
			System.out.println("LABEL: Failed - "+e.toString());
		}

	}
	
	//Check for complete, put cube in admin cube
	public void checkAdminMode(View v){
		try {
			// Cell index 15+6 is 21. Admin mode is enabled only on sub-level 7 of group 1, when
			// that cell holds at least one block, and then this screen closes.
			if (levelSubId==7 && groupId==1 && gv.level.cell[15+6].noBlocks()>0) {
				((LevelListActivity) getParent()).enableAdmin();
				finish();
			}
		} catch(Exception e) {
			// Also catches the failed cast or null when this activity has no LevelListActivity
			// parent.
			System.out.println(e.toString());
		}
	}
	
	public void showWin(){
        // Only the play screen gets the win panel; it also resets the help text to "help0" and
        // hides the help box so the next and share buttons show in its place.
        if (buildScreenDisplayed==false) {
            System.out.println("shown");
            final LinearLayout winLayout = (LinearLayout) findViewById(R.id.winbutton);
            final Button nextButton = (Button) findViewById(R.id.nextLevelButton);
            final Button shareButton = (Button) findViewById(R.id.shareButton);
            final TextView helpBox = (TextView) findViewById(R.id.helpbox);
            runOnUiThread(new Runnable() {
                public void run() {
                    setHelpBox(getApplicationContext(), "help0");
                    winLayout.setVisibility(LinearLayout.VISIBLE);
                    helpBox.setVisibility(TextView.INVISIBLE);
                    nextButton.setVisibility(Button.VISIBLE);
                    shareButton.setVisibility(Button.VISIBLE);
                }
            });
        }
        else{
            // Builder screens get a toast instead of the win panel.
            System.out.println("Not shown");
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.buildhelp), Toast.LENGTH_LONG).show();
                }
            });
        }
	}
	
	public void hideWin(){
        if (buildScreenDisplayed==false) {
            System.out.println("hidden");
            final LinearLayout winLayout = (LinearLayout) findViewById(R.id.winbutton);
            final Button nextButton = (Button) findViewById(R.id.nextLevelButton);
            final Button shareButton = (Button) findViewById(R.id.shareButton);
            final TextView helpBox = (TextView) findViewById(R.id.helpbox);

            runOnUiThread(new Runnable() {
                public void run() {
                    helpBox.setVisibility(TextView.VISIBLE);
                    winLayout.setVisibility(LinearLayout.INVISIBLE);
                    nextButton.setVisibility(Button.INVISIBLE);
                    shareButton.setVisibility(Button.INVISIBLE);
                }
            });
        }
        else
        {
            // On a builder screen, hiding the win means hiding the submit button.
            final Button submitButton = (Button) findViewById(R.id.submitButton);
            runOnUiThread(new Runnable() {
                public void run() {
                    submitButton.setVisibility(Button.INVISIBLE);
                }
            });
        }
	}
	
	public void nextLevelButton(View v)
	{
		gv.nextLevelButton();
	}
	
	public void setHelpBox(Context context, String s){
        // Does nothing on a builder screen. The text key is looked up by name, and a name with no
        // string resource makes getString throw.
        if (buildScreenDisplayed==false) {
            final TextView help = (TextView) findViewById(R.id.helpbox);
            int tid = context.getResources().getIdentifier(s, "string", context.getPackageName());
            final String text = getString(tid);
            runOnUiThread(new Runnable() {
                public void run() {
                    help.setText(text);
                    help.postInvalidate();
                }
            });
        }
	}
	public void setBuildHelpBox(Context context, String s){
		//Build help boxes are currently disabled.
	}

    /**
     * The link and the image use the internal gv.levelId, while the message shows gv.levelSubId,
     * the number the player sees.
     */
    public void facebookClick(View v){
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://www.puzzle-host.example/iqube/storebridge.php?level="+gv.levelId))
                .setContentTitle("IQube")
                .setContentDescription("I need help with level "+ gv.levelSubId +" on IQube! Can you help? Click here to join the fun.")
                .setImageUrl(Uri.parse("http://www.puzzle-host.example/iqube/levelpicture.php?level="+gv.levelId))
                .build();

        ShareDialog.show(this, content);
    }

    public void shareButton(View v){
        // Unlike facebookClick, the link carries no level, and only the image refers to
        // gv.levelId.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://www.puzzle-host.example/iqube/storebridge.php"))
                .setContentTitle("IQube")
                .setContentDescription("I just finished level "+ gv.levelSubId +" on IQube! Do you have the brain power? Click here to join the fun.")
                .setImageUrl(Uri.parse("http://www.puzzle-host.example/iqube/levelpicture.php?level="+gv.levelId))
                .build();

        ShareDialog.show(this, content);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so graphics are
        // reloaded whenever the screen returns to the foreground.
        gv.loadGraphics();
    }
}
