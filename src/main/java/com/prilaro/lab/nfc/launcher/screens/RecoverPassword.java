/*
 * Asks a web service to reset the password for a login and email typed into the form, and reports
 * the answer in a dialog. The OK press copies both fields on the UI thread and runs
 * recoverPassword on a new thread. That method reads only the first line of the reply and shows a
 * success, no-match or network message through createCancelProgressDialog, which posts the dialog
 * back to the UI thread. The logo button goes to HomePage, and the back key goes to LoginPage.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.prilaro.lab.nfc.launcher.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecoverPassword extends Activity {
	
	EditText txtUser;
	EditText txtMail;
	ImageButton btnLogo;
	/**
	 * Shown when the server's first reply line is exactly "true".
	 */
	String messageOK = "An email has been sent to your email address with a new password. \nIf you do not see our email, please check your junk mail or trash folders in case it got filtered by spam filters";
	String messageCancel = "There is no match to your Login"; 
	/**
	 * Holds the most recent dialog so its button listener can dismiss it. Each new reply replaces
	 * the reference.
	 */
	ProgressDialog cancelDialog;
	String user = null;
	String mail = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_launcher_v2_forget_pass_screen);
		//Recuperando valores para os campos
		txtUser = (EditText) findViewById(R.id.txtUser);
		txtMail = (EditText) findViewById(R.id.txtMail);
		//Botão de logo
		btnLogo = (ImageButton) findViewById(R.id.button_logo);
		btnLogo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_unpressed));
					Intent intent = new Intent(getApplicationContext(), HomePage.class);
					intent.putExtra("isInAppNavigation", true);
					startActivity(intent);                                           
					finish();
					onTouch = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					btnLogo.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_logo_nfc_pressed));
					onTouch = true;
				}
				return onTouch;
			}
		});
		//Evento para o botão OK da página
		 final ImageButton btnOk = (ImageButton) findViewById(R.id.btnOkRecover);
		 
		 btnOk.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_ok_button_unpressed));
					// The fields are read here on the UI thread; the worker thread only sees these
					// copied strings.
					user = txtUser.getText().toString();
					mail = txtMail.getText().toString();
					
					//Chama o método que envia a requisição para o password ser recuperado, fora da thread da interface.
					new Thread(new Runnable() {
						public void run() {
							recoverPassword(user, mail);
						}
					}).start();
					
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					btnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_ok_button_pressed));
					onTouch = true;
				}
				return onTouch;
			}
				
		});
	}
	
	//Recupera o passoword do usuário no NFCLink.
	private boolean recoverPassword(String username, String email){	
		boolean userVerify = false;
		HttpClient httpClient = new DefaultHttpClient();
		// Both the login and the email are URI-encoded into the query.
		HttpGet httpGET = new HttpGet("http://app-portal.example/nfclget/nfcrpass?l="+Uri.encode(username)+"&e="+Uri.encode(email));

		InputStream is = null;
		BufferedReader reader = null;
		try
		{
			HttpResponse response = httpClient.execute(httpGET);
			is = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(is) );
			// If the body is empty, readLine returns null and equals() throws, which the catch
			// turns into the network message.
			String ok = reader.readLine();
			// The match is case-sensitive, so "TRUE" or "true " gets the no-match message.
			if (ok.equals("true")){
				createCancelProgressDialog("Forget Password", messageOK, "OK");
			}else{
				createCancelProgressDialog("Forget Password", messageCancel, "OK");
			}
		}

		catch (Exception e){
			createCancelProgressDialog("Forget Password", getString(R.string.network_unavailable), "OK");
		}
		finally {
			if (reader !=null){
				try {
					reader.close();
				} catch (IOException e) {}
			}
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {}
			}
			// Releases the client's connections on every call; a new client is built per request.
			httpClient.getConnectionManager().shutdown();
		}
		return userVerify;
	}
	
	/**
	 * Cria uma mensagem de popup
	 * @param title Tutulo 
	 * @param message Corpo da mensagem
	 * @param button Botao para o usuario fechar a mensagem
	 */
	private void createCancelProgressDialog(final String title, final String message, final String button){
		// Called from the worker thread, so the dialog is built and shown on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				cancelDialog = new ProgressDialog(RecoverPassword.this);
				cancelDialog.setTitle(title);
				cancelDialog.setMessage(message);
				// The two-argument setButton registers the button as the positive one, so the
				// BUTTON_POSITIVE check passes when it is clicked.
				cancelDialog.setButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							//Botao que ira fechar o dialog
							cancelDialog.dismiss();
						}
					}
				});
				cancelDialog.show();
			}
		});
	};
	
	/**
	 * Back always starts a new LoginPage and closes this screen, instead of returning to the
	 * previous activity.
	 */
	public void onBackPressed(){
		Intent intent = new Intent(getApplicationContext(), LoginPage.class);
		startActivity(intent);   
		finish();
	}  	

}
