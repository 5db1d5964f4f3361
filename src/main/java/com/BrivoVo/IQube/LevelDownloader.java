/*
 * Brings the locally stored level data up to date in a background task. The data is the level
 * groups, the level list and one file per level, each kept as a single comma-separated line in the
 * app's files directory. When no groups file exists, it first seeds defaults, copying bundled
 * asset levels into per-level files. It then runs stages in order, each reading what the earlier
 * ones left: ask the server for newer groups, read the level list's stamp, fetch a newer list, and
 * download any level whose stored date differs from the list. Network stages run only when
 * isNetworkAvailable reports a connection, and stop() can end the per-level stage early.
 */
package com.BrivoVo.IQube;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * doInBackground ignores its arguments and returns null, so callers see only the effect on the
 * stored files.
 */
public class LevelDownloader extends AsyncTask<Object,Integer,Object>  {

  /**
   * Sent as the lastupdate query value and reused across stages: it first holds the groups file's
   * leading field, then the levels file's leading field before the level list request. It starts
   * empty, so if neither file can be read, the requests carry an empty value.
   */
  public String lastUpdate="";
	public Context context;
	/**
	 * Cleared by stop(); only the per-level update loop tests it, so a stop during an earlier
	 * stage takes effect when that loop starts.
	 */
	public boolean running;
	
	public LevelDownloader(Context context) {
	  lastUpdate=""; 
	  this.context=context;
	  running = true;
	}
	
	  @Override
      protected Object doInBackground(Object... params) {
        System.out.println("LevelDownloader: BEGIN");
        
        //Get the latest update (id) from the list of group levels.
        System.out.println("LevelDownloader: Check for new levelgroups...");
        try
          {
            // Only the first line is read; its first comma field is the stamp of the groups data.
            File file = new File(context.getFilesDir(), "levelgroups.txt");
            FileInputStream fstream= new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
            // An empty file makes readLine return null and split throw, which is not a
            // FileNotFoundException, so no defaults are seeded and lastUpdate stays empty.
            String str = br.readLine();
            System.out.println("levelgroups.txt: " + str);
            String[] rows=str.split(",");
            lastUpdate = rows[0];
            System.out.println("LevelDownloader: Last updated - " + lastUpdate);
            br.close();
            fstream.close();
         }
        catch(Exception ex)
        {
          System.out.println("XX:" + ex.toString());
          
          //CREATE DEFAULT VERSIONS OF THE GROUPS AND ALL LEVELS
          if (ex instanceof FileNotFoundException) {
            // Seeding runs only when the groups file does not exist; any failure inside stops
            // seeding at that point, and the files already written stay.
            try{
              File file = new File(context.getFilesDir(), "levelgroups.txt");
              FileOutputStream os = new FileOutputStream(file);
              BufferedWriter f=new BufferedWriter(new OutputStreamWriter(os));  
              
              //Create file with default last update values.
              f.write("0,6,Easy,0,0,1");
              // Set to the same leading field a normal read would give, so the groups request
              // below sends 0.
              lastUpdate="0";
              f.close();
              
              //Create levels locked file with first group unlocked.
              File filel = new File(context.getFilesDir(), "levelgroupslocked.txt");
              FileOutputStream osl = new FileOutputStream(filel);
              BufferedWriter fl=new BufferedWriter(new OutputStreamWriter(osl));  
              fl.write("0");
              fl.close();
              
              //CREATE LEVELS LIST FROM THE DEFAULT CSV
              File filec = new File(context.getFilesDir(), "levels.txt");
              FileOutputStream osc = new FileOutputStream(filec);
              BufferedWriter fc=new BufferedWriter(new OutputStreamWriter(osc));  
              
              //Create file with default last update values.
              String csv="20160103120113,133,1,6,,20151225103222,134,2,6,,20151225103229,135,3,6,,20151225103236,136,4,6,,20151225103242,137,5,6,,20151225103249,138,6,6,,20151225103255,139,7,6,,20151225103300,153,8,6,,20151231083054,154,9,6,,20151231083059,155,10,6,,20151231083103,156,11,6,,20151231083107,157,12,6,,20151231083111,158,13,6,,20151231083116,159,14,6,,20151231093833,160,15,6,,20151231093838,161,16,6,,20151231093850,162,17,6,,20151231093909,164,18,6,,20151231094049,165,19,6,,20151231094812,166,20,6,,20151231095213,169,21,6,,20151231132637,172,22,6,,20151231132638,173,23,6,,20151231132638,174,24,6,,20151231132639,175,25,6,,20151231132640,176,26,6,,20151231132849,178,27,6,,20151231140033,179,28,6,,20151231140039,180,29,6,,20151231140045,181,1,7,,20151231140559,182,2,7,,20151231140603,183,3,7,,20151231140607,184,4,7,,20151231140612,185,5,7,,20151231140616,186,6,7,,20151231140620,187,7,7,,20151231140624,188,1,8,,20151231140855,189,2,8,,20151231140858,190,3,8,,20151231140902,191,4,8,,20151231140908,205,8,7,,20151231174234,206,9,7,,20151231174316,207,5,8,,20151231174322,208,30,6,,20151231174858,210,10,7,,20151231183504,211,11,7,,20151231183553,212,6,8,,20151231183645,213,12,7,,20151231183831,214,7,8,,20151231200026,215,13,7,,20151231200502,217,14,7,,20160101053509,218,15,7,,20160101053712,219,16,7,,20160101054053,220,17,7,,20160101054450,221,18,7,,20160101055223,222,19,7,,20160101060245,223,8,8,,20160101060959,224,9,8,,20160101063855,225,20,7,,20160102055318,226,21,7,,20160102055539,227,10,8,,20160102061223,228,22,7,,20160102062243,229,11,8,,20160102062800,230,23,7,,20160102063605,231,24,7,,20160102064112,233,1,9,,20160102073857,234,25,7,,20160102100538,235,2,9,,20160102100545,236,12,8,,20160102101237,237,26,7,,20160102102016,238,13,8,,20160102102917,239,27,7,,20160102103916,240,3,9,,20160102104515,241,28,7,,20160102105236,242,29,7,,20160102114418,243,30,7,,20160102114424,244,14,8,,20160102114618,245,15,8,,20160102115847,246,16,8,,20160102121102,247,17,8,,20160102123455,248,4,9,,20160102151912,249,18,8,,20160102154011,251,19,8,,20160102160021,252,5,9,,20160102160301,253,20,8,,20160102161058,254,6,9,,20160102163709,255,21,8,,20160102165003,256,7,9,,20160102165345,258,8,9,,20160103094425,259,22,8,,20160103103126,260,23,8,,20160103103535,261,24,8,,20160103103925,262,25,8,,20160103104240,264,26,8,,20160103111155,265,27,8,,20160103112505,266,28,8,,20160103114551,267,29,8,,20160103115336,268,30,8,,20160103120113";
              // The default list is one line: a leading stamp, then five-field records of level
              // id, sub id, group, image file (empty here) and date. The leading stamp equals the
              // last record's date.
              fc.write(csv);
              fc.close();
              System.out.println("LevelDownloader: First execution. file created. levels.txt");
              
              //Create files for each level named [r].txt in the assets
              //Find the next 30 levels associated with group 6 (the default group).
              System.out.println("Creating individual levels now...");
              // split keeps the interior empty image fields, so every record stays exactly five
              // entries and the index steps below line up.
              String[] levelrowData=csv.split(",");
              // beginSearch carries over between values of r, so each search resumes after the
              // previous match; asset r is paired with the r-th group 6 record in list order, not
              // looked up by sub id.
              int beginSearch=1;//skip the date
              for (int r=1; r<=30; r++) {
                System.out.println("Attempting level " + r);
                // Stays 0 when no further matching record exists, and the asset for that r is then
                // skipped.
                int serverLevelNum=0;
                //parse each row in turn getting levelid levelsubid and levelgroup
                for (int i=beginSearch; i < levelrowData.length; i++) {   
                  // Each pass reads id, sub id and group and skips the image, and the loop
                  // increment skips the date, five fields in all. Example: from i=1 the first
                  // record gives 133, 1 and 6, and i ends on the date at 5; beginSearch becomes 6,
                  // and asset 1.txt is written as level133.txt.
                  String levelid = levelrowData[i++];
                  String levelsubid = levelrowData[i++];
                  String levelgroup = levelrowData[i++];
                  i++;//skip the image file; the loop skips the date
                  //only interested in the level from the default group 6 and levelsubid up to 30
                  if (levelgroup.equals("6") && Integer.parseInt(levelsubid) <= 30) {
                    serverLevelNum = Integer.parseInt(levelid); //server level number, not r.
                    // i is on the matched record's date here, so i+1 is the next record's id.
                    beginSearch=i+1;
                    i = levelrowData.length+1;//exit loop                    
                  }
                }//end for
                // if found, get filename from list of default levels, using r and use server id for local filename
                if (serverLevelNum>0) {
                  // FOUND LEVEL ENTRY!
                  // get local level source [r].txt from assets                  
                  AssetManager assetMgr = context.getAssets();
                  // A missing asset throws to the seeding catch, so no later levels are seeded
                  // either.
                  InputStream in2 = assetMgr.open(r + ".txt");
                  BufferedReader br2 = new BufferedReader(new InputStreamReader(in2));
                  String lstr2 = "0," + br2.readLine(); // Start with date 0, so the update check will refresh it.
                  br2.close();

                  //write level[serverLevelNum].txt
                  String fName="level" + serverLevelNum + ".txt";
                  // Named by server id, the same names the per-level update stage reads and
                  // overwrites.
                  File file2 = new File(context.getFilesDir(), fName);
                  FileOutputStream os2 = new FileOutputStream(file2);
                  BufferedWriter f2=new BufferedWriter(new OutputStreamWriter(os2));                    
                  f2.write(lstr2);
                  f2.close();
                  System.out.println("Created level " + r + " (" + serverLevelNum + "): " + fName + " - " + lstr2);
                  
                }            
              }
  
            }
            catch(Exception e3) {
              System.out.println("1:" + e3.toString());             
            }
          }
        }//end catch

        //If internet is available ask the server for level groups newer than the last update
        if(isNetworkAvailable(context)) {
          // Only the first line of the reply is used.
          HttpClient client = new DefaultHttpClient();
          HttpGet request = new HttpGet();
          try {
           
               // lastUpdate still holds the groups stamp at this point.
               request.setURI(new URI("http://www.cubegame.example/iqube/getlevelgroups.php?open=1&lastupdate=" + lastUpdate));
               HttpResponse response = client.execute(request);
               BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
               String line = in.readLine();
    	       // A reply of 0 means nothing newer; any other first line replaces the groups file
    	       // whole, but only with status 200. An empty body makes readLine return null, the
    	       // equals call throws, and the catch leaves the file as it was.
    	       if (line.equals("0")) {
    	    	 System.out.println("LevelDownloader: We are up to date on groups.");
    	       } else if (response.getStatusLine().getStatusCode() == 200) {
    	           //Replace levelgroups.txt with what we remotely got
    	            File filehere = new File(context.getFilesDir(), "levelgroups.txt");
                  FileOutputStream osc = new FileOutputStream(filehere);
                  BufferedWriter fhere=new BufferedWriter(new OutputStreamWriter(osc));  
                  fhere.write(line);
                  fhere.close();
    	       }
    	
          } catch (Exception e) {
        	  System.out.println("3:" + e.toString());			
          }
        }

		//Read the last update date from the local levels file
        System.out.println("LevelDownloader: Check for new levels...");
    	 // Any error is swallowed, so when levels.txt is missing or empty, lastUpdate keeps the
    	 // groups stamp or stays empty.
    	 try 
		 { 
			 File file = new File(context.getFilesDir(), "levels.txt");
			 FileInputStream fstream= new FileInputStream(file);
			 BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			 String str = br.readLine();
	         System.out.println("levels.txt: " + str);
	         String[] rows=str.split(",");
	         lastUpdate = rows[0];
	         System.out.println("LevelDownloader: Last updated - " + lastUpdate);
	         br.close();
	         fstream.close();
		}
	 
		catch(Exception ex) 
			{
			
			}
    	
        // Same pattern as the groups request: 0 means current; otherwise a 200 reply's first line
        // overwrites levels.txt, which the per-level stage reads back.
        if(isNetworkAvailable(context)) {
	   		//Download any new levels from the server.	   
	        HttpClient client = new DefaultHttpClient();
	        HttpGet request = new HttpGet();
	        try {
	    	   if(isNetworkAvailable(context)) {
		           request.setURI(new URI("http://www.cubegame.example/iqube/getlevels.php?lastupdate=" + lastUpdate));
		           HttpResponse response = client.execute(request);
		           BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		           String line = in.readLine();
		           if (line.equals("0")) {
		        	   System.out.println("LevelDownloader: We are up to date on levels.");
		           }
		           else if (response.getStatusLine().getStatusCode() == 200) {
		        	   //Replace levels.txt with what we remotely got
		        	   
		        	   File filehere = new File(context.getFilesDir(), "levels.txt");
	                   FileOutputStream osc = new FileOutputStream(filehere);
	                   BufferedWriter fhere=new BufferedWriter(new OutputStreamWriter(osc));  
	                   fhere.write(line);
	                   fhere.close();
	                   System.out.println("Leveldownloader - levels list updated.");
		           }
	    	   }
	        
	        } catch (Exception e) {
	        	System.out.println("4:" + e.toString());			
	        }  
        }
        
        System.out.println("LevelDownloader: Check each level is updated...");
        // Works from whatever levels.txt holds, even if the list request above failed.
        if(isNetworkAvailable(context)) {	
	        try 
			 { 
				 File file = new File(context.getFilesDir(), "levels.txt");
				 FileInputStream fstream = new FileInputStream(file);
				 BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				 String str = br.readLine();
		         br.close();
		         fstream.close();

		         // Index 0 is the list stamp, followed by five-field records that end in each
		         // level's date.
		         String[] rowData=str.split(",");
		         // running is tested before each record, so stop() ends the pass between
		         // downloads, not during one.
		         for (int i=0; i < rowData.length && running; i++) {

		                 // Within a record, the four post-increments move i onto the date and the
		                 // loop increment lands on the next id. Example with the seeded list: i=1
		                 // yields level 133 with its date at index 5, and the next record starts
		                 // at i=6.
		                 if (i != 0) {
		                     // A non-numeric id, sub id or group, or a short last record, throws
		                     // outside the inner try and ends the whole pass in the outer catch.
		                     int levelid = Integer.parseInt(rowData[i++]);
		                     int levelsubid = Integer.parseInt(rowData[i++]);
		                     int levelgroup = Integer.parseInt(rowData[i++]);
		                     String imagefile = rowData[i++];
		                     String leveldate = rowData[i];
		                     
		                     //Get the first row to find the date
		                     
		                     try {
					             // Only the stored level's first comma field, its date, is
					             // compared.
					             File flevel = new File(context.getFilesDir(), "level" + levelid + ".txt");
					             FileInputStream fslevel= new FileInputStream(flevel);
					             BufferedReader brlevel = new BufferedReader(new InputStreamReader(fslevel));
					             String strlevel = brlevel.readLine();
					             String[] levelFields=strlevel.split(",");
					             brlevel.close();
					             fslevel.close();
					             // Any difference, not only a newer date, triggers a download;
					             // seeded files start with 0, so they differ from the list's dates
					             // and get replaced.
					             if (!levelFields[0].equals(leveldate)) {
					            	//Attempt current level
					            	 try{		
						     	    	   if(isNetworkAvailable(context)) {   		
						     	   				HttpClient client2 = new DefaultHttpClient();
						     	   		        HttpGet request2 = new HttpGet();

						     	   		        request2.setURI(new URI("http://www.cubegame.example/iqube/getlevel.php?level=" + levelid));
						     	   		        HttpResponse response2 = client2.execute(request2);
						     	   		        
						     	   		        BufferedReader in2 = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
						     	   		        String line2 = in2.readLine();
						     	   		        // Other replies leave the file unchanged, so it
						     	   		        // still mismatches and is fetched again on a later
						     	   		        // run.
						     	   		        if (response2.getStatusLine().getStatusCode() == 200 && line2 != null) {
						     	       				File filehere = new File(context.getFilesDir(), "level" + levelid + ".txt");
							                        FileOutputStream osc = new FileOutputStream(filehere);
							                        BufferedWriter fhere=new BufferedWriter(new OutputStreamWriter(osc));
							                        
							                        // Only the reply's first line is saved, matching the
							                        // single-line read used for comparison.
							                        fhere.write(line2);
							                        fhere.close();
						     	       				System.out.println("LevelDownloader: Just updated level " + levelid + " - " + leveldate);
						     	   		        }
						     	   		       }           
						     	   	    	
						     	   } catch (Exception e3) {
						     	       		System.out.println("3:" + e3.toString());			
						     	   }
					            	 
					             }   else {
						       					System.out.println("LevelDownloader: Level " + levelid + " up to date.");					    
						    	 }
		                     }
		                     catch (Exception e2) {
		                    	 //Level file missing or unreadable, download it
		                    	 try{		
				     	    	   // Same download as the date-mismatch case, used when the level
				     	    	   // file cannot be opened or read.
				     	    	   if(isNetworkAvailable(context)) {   		
				     	   				HttpClient client2 = new DefaultHttpClient();
				     	   		        HttpGet request2 = new HttpGet();

				     	   		        request2.setURI(new URI("http://www.cubegame.example/iqube/getlevel.php?level=" + levelid));
				     	   		        HttpResponse response2 = client2.execute(request2);
				     	   		        
				     	   		        BufferedReader in2 = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
				     	   		        String line2 = in2.readLine();
				     	   		        if (response2.getStatusLine().getStatusCode() == 200 && line2 != null) {
				     	       				File filehere = new File(context.getFilesDir(), "level" + levelid + ".txt");
					                        FileOutputStream osc = new FileOutputStream(filehere);
					                        BufferedWriter fhere=new BufferedWriter(new OutputStreamWriter(osc));
					                        
					                        fhere.write(line2);
					                        fhere.close();
				     	       				System.out.println("LevelDownloader: Just downloaded level " + levelid);
				     	   		        }
				     	   		       }           
				     	   	    	
				     	   } catch (Exception e3) {
				     	       		System.out.println("3:" + e3.toString());			
				     	   }
		                     }
		                 }
		             }

			}
		 
			catch(Exception ex) 
			{
		    	    System.out.println("LevelDownloader: Failed level update: " + ex.toString());
			}
        }
    	  
		// The outcome is only the files written.
		return null;
      }
	  
	  /**
	   * Only sets the flag; a request already under way still finishes, and earlier stages are not
	   * interrupted.
	   */
	  public void stop() {
		  running = false;
	  }
	  
	  /**
	   * True only when an active network exists and is connected; checked before each network
	   * stage and before each level download.
	   */
	  private boolean isNetworkAvailable(Context c) {
		    ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    if(ni != null && ni.isConnected()) {
		        return true;
		    }
		    return false;
		}
	  
  }
