/*
 * Saves a username and password as one "username|password" line and reads that line back.
 * writeFile gets the app-private "nfclauncher" directory through getDir but writes to whatever
 * filePath the caller passes. getPassword always reads pass.txt inside that directory, so the two
 * agree only when filePath points there, which is the location the path field holds. fileExists
 * and deleteFile work on any path.
 */
package com.prilaro.lab.nfc.launcher.utils;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileHandler {
	
	
	String path="/data/data/com.prilaro.lab.nfc.launcher/app_nfclauncher/pass.txt";
		
	File file;
	
	public boolean fileExists(String filePath){
		boolean res=false;
		File file= new File(filePath);
		
		if (file.exists()){
			res = true;
		}
		return res;
	}
	
	public boolean deleteFile(String filePath){

		boolean res=false;
		File file= new File(filePath);
		
		if (file.exists()){
			// This returns false both when the file is absent and when the delete fails.
			res = file.delete();
		}
		return res;
	}	

	public void writeFile(Context ctx,String password,String username,String filePath) {

		
		file = ctx.getDir("nfclauncher", Context.MODE_PRIVATE);		
		String storedData=username+"|"+password;
		
		// getDir creates the directory if it is missing, so this branch is normally skipped; both
		// branches write the same way.
		if (!file.isDirectory()){  
			file.mkdir();  
	        try {  
	        // Create file   
	        FileWriter fstream = new FileWriter(filePath);  
	        // FileWriter truncates an existing file. Failures are printed to stderr only, so the
	        // caller is never told that the write failed.
	        BufferedWriter out = new BufferedWriter(fstream);  
	        try {
	        	out.write(storedData);  
	        } finally {
	        	//Close the output stream  
	        	out.close();  
	        }
	        }catch (Exception e){//Catch exception if any  
	        System.err.println("Error WRITE: " + e.getMessage());  
	        }  
			
		}else{
			
			try {  
		        // Create file   
		        FileWriter fstream = new FileWriter(filePath);  
		        BufferedWriter out = new BufferedWriter(fstream);  
		        try {
		        	out.write(storedData);  
		        } finally {
		        	//Close the output stream  
		        	out.close();  
		        }
		        }catch (Exception e){//Catch exception if any  
		        System.err.println("Error WRITE: " + e.getMessage());  
		        }  			
		}
	}
	
	public String getPassword(Context ctx,Activity act) throws IOException {
		String result = null;

		File filePassword = new File(ctx.getDir("nfclauncher", Context.MODE_PRIVATE), "pass.txt");
		// If pass.txt is missing, FileNotFoundException propagates as the declared IOException.
		InputStream inputStream = new FileInputStream(filePassword);
		if (inputStream != null) {
			BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
			// This returns the whole first line: for example, user "ann" with password "x1" gives
			// "ann|x1", which the caller must split at '|'. An empty file gives null.
			result=bf.readLine();
			bf.close();
		}

		return result;
	}
}
