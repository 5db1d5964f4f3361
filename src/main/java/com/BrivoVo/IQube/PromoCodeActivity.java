/*
 * Sends the code typed into the promo field to a remote redeem script on a background thread, then
 * acts on the first comma-separated field of the reply's first line. A reply starting with "1"
 * carries a level group id: the group's name is looked up in the local levelgroups.txt, and an
 * unlock file named after that id is written. "2" writes premium.txt, "3" writes master.txt, and
 * any other value shows an invalid-code message. All user messages go through makeToast so they
 * appear on the UI thread, and the activity finishes after every outcome, including failures.
 */
package com.BrivoVo.IQube;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PromoCodeActivity extends Activity {
	TextView tv;
	Button button;
	ImageView backbutton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_promocode_portrait);
        tv = (TextView)findViewById(R.id.promoCode);	           
        button = (Button) findViewById(R.id.gobutton);
        backbutton  = (ImageView) findViewById(R.id.backbutton);
    }
    
    public void goBack( View v )	
    {
       this.finish();    
    }
    
    public void goButton( View v )
    {
    	// The network call and file work run on AsyncTask's background executor so the UI thread
    	// is not blocked; tv is read from that thread.
    	AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                	HttpClient client= new DefaultHttpClient();
                	HttpGet request = new HttpGet();
                	System.out.println( "Sending request..." );
                	// URL-encoding keeps spaces and symbols in the code intact as a query value,
                	// for example "AB 12" becomes "AB+12".
                	request.setURI(new URI("http://www.promo-server.example/iqube/redeemcode.php?code="+URLEncoder.encode(tv.getText().toString(), "UTF-8")));     
                	
                	HttpResponse response=client.execute(request);      
                	
                	BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                	
                	String line = in.readLine();
                	
                	// The reply is expected as "status,groupId,..."; for example "1,4" takes the
                	// unlock branch with groupId 4.
                	String[] linedata = line.split(",");
                	if( linedata[0].equals("1"))
                	{
                		int groupId = Integer.parseInt(linedata[1]);
                		
                		String groupName = "";
                		
                		File groupsFile = new File(getFilesDir(), "levelgroups.txt");
                			        
                    	FileInputStream fstream = new FileInputStream(groupsFile);
                    	BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                    	// Only the first line of levelgroups.txt is read, and its field 0 is
                    	// skipped because the loop starts at 1.
                    	String[] groupData = br.readLine().split(",");
                    	fstream.close();
                    	br.close();
                    	// each group record spans five fields: id, name and three numeric values
                    	for( int i = 1; i < groupData.length; i++ )
                    	{
                    		// The for-increment plus the four manual increments advance five
                    		// fields per record; for example [x,4,Forest,1,2,3] gives gId 4 and
                    		// gName "Forest". The three numeric fields are parsed and discarded,
                    		// so a non-numeric value still throws and ends in the catch block.
                    		int gId = Integer.parseInt(groupData[i]);
                    		i++;
                    		String gName = groupData[i];
                    		i++;
                    		Integer.parseInt(groupData[i]);
                    		i++;
                    		Integer.parseInt(groupData[i]);
                    		i++;
                    		Integer.parseInt(groupData[i]);
                    		
                    		// If the id appears more than once, the last match wins; if it never
                    		// appears, groupName stays empty and the toast shows ''.
                    		if( gId == groupId )
                    		{
                    			groupName = gName;
                    		}
                    	}
                                		
                		// The file name embeds the id, for example unlock4.txt; FileOutputStream
                		// overwrites an existing file, so redeeming the same code again just
                		// rewrites it.
                		File file = new File ( getApplicationContext().getFilesDir(), "unlock"+groupId+".txt");
                		FileOutputStream os = new FileOutputStream(file);
                		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                		bw.write(" ");
                		bw.close();
                		
                		
                		makeToast(getString(R.string.unlocked)+" '"+groupName+"'");
                	}
                	else if( linedata[0].equals("2"))
                	{
                		makeToast(getString(R.string.pemiumpromocode));
                		File file = new File ( getApplicationContext().getFilesDir(), "premium.txt");
                		FileOutputStream os = new FileOutputStream(file);
                		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                		bw.write(" ");
                		bw.close();
                	}
                	else if( linedata[0].equals("3"))
                	{
                		File file = new File ( getApplicationContext().getFilesDir(), "master.txt");
                		FileOutputStream os = new FileOutputStream(file);
                		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                		bw.write(" ");
                		bw.close();
                		makeToast("All levels unlocked.");
                	}
                	else
                	{
                		makeToast(getString(R.string.invalidpromocode));
                	}
            	
                	// finish is called from the background thread after the toast has been queued
                	// on the UI thread.
                	finish();
                }
                
                catch (Exception e)
                {
                	// Network errors, a malformed reply, a missing groups file and parse errors
                	// all end here and show the same no-internet message.
                	System.out.println( e.toString() );
                	makeToast(getString(R.string.premiumnointernet));
                	finish();
                }
            }				
        });
    
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * Assumes this activity is hosted inside a LevelGroupActivity parent; it delegates to that
     * parent and then closes itself.
     */
    public void enableAdmin()
    {
    	((LevelGroupActivity)getParent()).enableAdmin();
    	finish();
    }
    
    /**
     * Can be called from the background thread because it posts the Toast to the UI thread; s is
     * final so the inner Runnable can capture it.
     */
    public void makeToast( final String s )
    {
    	runOnUiThread(new Runnable() {
			  public void run() {
				  Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
			  }
		});
    }
    
}
