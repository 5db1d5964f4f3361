/*
 * Fetches one level awaiting approval in a background task and hands it to ApproveActivity. A
 * first request gets the level number; a reply of 0 or any failure calls noLevels() and returns.
 * Otherwise a second, review request fetches that level's data, which goes to setLevel(), or to
 * noLevels() on a 0 reply or failure.
 */
package com.BrivoVo.IQube;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LevelForApprovalDownloader extends AsyncTask<Object,Integer,Object>  {

      public String lastUpdate="";
      /**
       * Set from the first reply; stays 0 when no level is found.
       */
      public int level=0;
      public Context context;
      public boolean running;
      /**
       * Receives the outcome; its methods are called from the background thread that runs
       * doInBackground.
       */
      ApproveActivity approveActivity;
      
      public LevelForApprovalDownloader(Context context, ApproveActivity approveActivity) {
        
        lastUpdate=""; 
        this.context=context;
        running = true;
        this.approveActivity=approveActivity;
      }
        
        @Override
      protected Object doInBackground(Object... params) {
        System.out.println("LevelForApprovalDownloader: BEGIN");
    //Get next level for approval
    HttpClient client = new DefaultHttpClient();
    HttpGet request = new HttpGet();        
    try {  
        String line;
        // The first reply line is either 0, handled as no levels, or a number parsed as the level.
        request.setURI(new URI("http://www.cubegame.example/iqube/getlevel.php?level=0"));
        HttpResponse response = client.execute(request);
        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        line = in.readLine();
        if (line.equals("0")) {
          System.out.println("LevelForApprovalDownloader: There are no levels for approval.");
          approveActivity.noLevels();
          stop();                         
          return null;
        } else {
                //gotlevel
                level=Integer.parseInt(line);
                System.out.println("LevelForApprovalDownloader: Found level: " + level);
        }
    } 
    catch (Exception e) {
      System.out.println("Error getting unapproved level:" + e.toString());
      approveActivity.noLevels();
      stop();
      return null;
    }
    
        //Download the level
        HttpClient client2 = new DefaultHttpClient();
        HttpGet request2 = new HttpGet();
       
    try {  
        String line;
        request2.setURI(new URI("http://www.cubegame.example/iqube/getlevel.php?review=1&level=" + level));
        HttpResponse response2 = client2.execute(request2);
          BufferedReader in = new BufferedReader(new InputStreamReader(response2.getEntity().getContent()));
          line = in.readLine();
          // A 0 reply is treated as a failed download; after noLevels, execution falls through to
          // the final stop.
          if (line.equals("0")) {
            System.out.println("LevelForApprovalDownloader: Downloading http://www.cubegame.example/iqube/getlevel.php?review=1&level=" + level);
            System.out.println("LevelForApprovalDownloader: Error downloading level!! Quitting.");
            approveActivity.noLevels();
            stop();
          }
          else {
              System.out.println("Level downloaded "+line);  
              // The raw first reply line is passed on as the level data.
              approveActivity.setLevel(level, line);  
          }
        } 
        catch (Exception e) {
          System.out.println("Error getting unapproved level:" + e.toString());
          e.printStackTrace();
          approveActivity.noLevels();
          stop();
        }
      
        // Every path leaves running cleared, some after an earlier stop call.
        stop();
        return null;
      }
    
    public void stop() {
      running = false;
    }

  }
