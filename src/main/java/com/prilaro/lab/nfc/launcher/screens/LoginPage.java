/*
 * Logs a user in against a web service and, on success, opens NFCLauncher with the server's reply.
 * onCreate collects device details for request headers, wires the buttons, and fills the form from
 * the saved pass.txt when the remember box is checked. Pressing OK while online copies the fields
 * into login and pass and starts LoginTask. Its doInBackground calls getFromNFCLink with the
 * SHA-256 hex of the password, and results come back through the userVerify and appList fields
 * rather than the task's return value. onPostExecute then reports the attempt through a
 * ConectionThread, saves or deletes the remembered credentials, and moves on or shows a message.
 */
package com.prilaro.lab.nfc.launcher.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prilaro.lab.nfc.launcher.NFCLauncher;
import com.prilaro.lab.nfc.launcher.R;
import com.prilaro.lab.nfc.launcher.enumeration.EnumNFCLauncherStatDef;
import com.prilaro.lab.nfc.launcher.plugin.utils.NFCLauncherPluginUtils;
import com.prilaro.lab.nfc.launcher.utils.ConectionThread;
import com.prilaro.lab.nfc.launcher.utils.DeviceInformation;
import com.prilaro.lab.nfc.launcher.utils.FileHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginPage extends Activity {

	ProgressDialog dialog;

	EditText txtLogin;
	EditText txtPassword;

	ImageButton lnkRecoverPass;	
	ImageButton btnOk;
	ImageButton btnLogo;
	/**
	 * Only the checked state is needed, so the view is held through the Checkable interface.
	 */
	Checkable chkRememberPass = null;

	String login;
	String pass;

	/**
	 * Replaced with a new FileHandler before most uses. The failure branch of onPostExecute reuses
	 * whichever instance the OK press left here.
	 */
	FileHandler filePass;
	String path;

	DeviceInformation di;
	String userAgent;
	String mcc;
	String mnc;
	String os;
	String apkv;
	/**
	 * Written by doInBackground and read by onPostExecute, which runs after it. The task's own
	 * Boolean result is not used for this.
	 */
	boolean userVerify = false;
	/**
	 * The server's whole reply, or null when the request threw. onPostExecute treats null as a
	 * network failure rather than a rejected login.
	 */
	String appList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_launcher_v2_login_screen);
		// The remembered credentials live in the app-private directory "nfclauncher". This path is
		// used for the existence check, the write and the deletes.
		path = new File(getDir("nfclauncher", MODE_PRIVATE), "pass.txt").getPath();

		setRequestedOrientation(90);
		
		//Instância da class de UserAget
		di = new DeviceInformation();
		//Recuperando valor para os campos
		userAgent = di.getUserAgent(this);
		// Together with userAgent, these are read once here and sent as headers on every login
		// request by getFromNFCLink.
		mcc = di.getMcc(this);
		mnc = di.getMnc(this);
		os = di.getOsVersion(getApplicationContext());
		apkv = di.getVersionName(getApplicationContext(), HomePage.class);

		//Linkar componentes
		txtLogin = (EditText)findViewById(R.id.txtLogin);
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		lnkRecoverPass = (ImageButton) findViewById(R.id.lnkRecoverPass);
		//link que leva para a página de esqueci a senha
		lnkRecoverPass.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Opens RecoverPassword and closes this screen. RecoverPassword's back key
					// starts a new LoginPage.
					Intent intentRecoverPassword = new Intent(getApplicationContext(), RecoverPassword.class);
					startActivity(intentRecoverPassword);  
					finish();
					onTouch = true;
				}
				return onTouch;
			}
		});

		//Marcar o check Remember Pass
		chkRememberPass = (Checkable)findViewById(R.id.chkRememberPass);
		//Evento para o botão OK da página
		btnOk = (ImageButton) findViewById(R.id.btnOkLogin);

		//Verifica se o arquivo pass.txt existe dentro do aplicativo 
		boolean fileExists = false;
		// Any exception leaves fileExists false, so the form is simply not prefilled.
		try{
			filePass = new FileHandler();
			fileExists = filePass.fileExists(path);
		}catch (Exception e) {
		}

		//Leitura e recuperando valores do arquivo pass.txt
		if (fileExists && chkRememberPass.isChecked()){
			// Prefill runs only when the file exists and the box is checked in its state at this
			// point.
			filePass = new FileHandler();			
			String res = null;
			try {				
				res = filePass.getPassword(getApplicationContext(), this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The saved value is read as "user|password". The user is the text before the first
			// '|', and the limit of 2 keeps any later '|' in the password: "ana|a|b" gives user
			// "ana" and password "a|b".
			if (res != null && res.contains("|")) {
				String user = res.split("\\|")[0];
				String pass = res.split("\\|", 2)[1];

				txtLogin.setText(user);
				txtPassword.setText(pass);
			}
		}

		btnOk.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean onTouch = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Offline, no task starts; the dialog's OK closes this screen.
					boolean connection = di.isOnline(getApplicationContext());
					if(connection){
						onTouch = true;
						btnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_login_button_unpressed));
						filePass = new FileHandler();
						login = txtLogin.getText().toString();
						pass = txtPassword.getText().toString();
						filePass = new FileHandler();
						// Checked before the task starts, so the delete below depends on the file
						// as it was at the press.
						boolean fileExists = filePass.fileExists(path);
						new LoginTask(LoginPage.this).execute();
						
						//Remover o usuario cadastrado.
						if (!chkRememberPass.isChecked() && fileExists){
							filePass.deleteFile(path);
						}  
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginPage.this);
						builder.setMessage(R.string.network_unavailable)
						.setCancelable(false)
						.setNegativeButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// When the button is released.
					btnOk.setBackgroundDrawable(getResources().getDrawable(R.drawable.nfc_launcher_v2_login_button_pressed));
					onTouch = true;
				}
				return onTouch;
			}
		});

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
	}

	public void onBackPressed(){
		Intent intent = new Intent(getApplicationContext(), HomePage.class);
		intent.putExtra("isInAppNavigation", true);
		startActivity(intent);   
		finish();
	}  

	public class LoginTask extends AsyncTask<String, Void, Boolean>{
		private Context context;
		/**Activity recebida no construtor da classe*/
		private Activity activity;
		private ProgressDialog dialog;
		/**Construtor que passa o contexto como parametro para o metodo*/
		public LoginTask(Activity activity){
			this.context = activity;
			this.activity = activity;
			// A ProgressDialog needs an activity window, so it is built from the activity passed
			// in, not the application context.
			this.dialog = new ProgressDialog(context);
		}
		/**
		 * Metodo executado enquanto a thread eh executada
		 */
		@Override
		protected Boolean doInBackground(String... params){
				// The request is made only if the device is still online when the background work
				// runs.
				if(di.isOnline(getApplicationContext())){
					//Chama o método de verificação de usuário
					userVerify = getFromNFCLink(login, encrypt(pass));
				}				
			// Always true; onPostExecute decides from userVerify and appList instead.
			return true;	
		}
		
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Loading...");
			
			this.dialog.show();
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			
			//Sempre chamar este método para obter a localização do usuario. 
			double lat = 0.0;
			double lon = 0.0;			
			try{
				NFCLauncherPluginUtils nPluginUtils = new NFCLauncherPluginUtils();
				// getLocation is called separately for latitude and longitude.
				lat = nPluginUtils.getLocation(activity).getLatitude();
				lon = nPluginUtils.getLocation(activity).getLongitude();
			}catch (Exception e) {}
			
			/**Se o usuario foi localizado entao cria um thread de Conexao
			  para registrar o login com sucesso*/
			if (userVerify){
				ConectionThread conectionThread = new ConectionThread(EnumNFCLauncherStatDef.NFCLAUNCHER_LOGIN, LoginPage.this, lat, lon);
				conectionThread.setUserName(login);
				// 1L marks a successful login; the rejected branch sends 0L.
				conectionThread.setResult(1L);
				conectionThread.start();		
				filePass = new FileHandler();

				//Gravar o usurio cadastrado.
				if (chkRememberPass.isChecked()){
					filePass = new FileHandler();
					String password = txtPassword.getText().toString();
					String user = txtLogin.getText().toString();					
					// Saves the current field values, which the prefill in onCreate reads back on
					// a later visit.
					filePass.writeFile(getApplicationContext(), password, user, path);
				}

				Intent intent = new Intent(getApplicationContext(), NFCLauncher.class);		
				// NFCLauncher receives the full raw reply, including the leading status field and
				// trailing newline.
				intent.putExtra("appList", appList);
				startActivity(intent);                                           
				finish();
			}
			/**Sem resposta do portal: a rede falhou, e o usuario cadastrado fica*/
			else if (appList == null){
				// appList is null only when getFromNFCLink threw, so the saved credentials are
				// kept untouched.
				Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			}
			/**Se o usuario não foi localizado entao cria um thread de Conexao
			 * para enviar as acoes que o usuario fez 
			 */
			else{
				ConectionThread conectionThread = new ConectionThread(EnumNFCLauncherStatDef.NFCLAUNCHER_LOGIN, LoginPage.this, lat, lon);
				conectionThread.setUserName(login);
				conectionThread.setResult(0L);
				conectionThread.start();	
				// Uses the FileHandler left in filePass by the OK press.
				boolean fileExists = filePass.fileExists(path);
				//Remover o usuario cadastrado.
				if (chkRememberPass.isChecked()  && fileExists){
					filePass.deleteFile(path);
				}
				Context context = getApplicationContext();
				CharSequence text = getResources().getString(R.string.invalid_username);
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}

			// Runs after every branch, including the one that has already called finish().
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
		}
	}
	
	/**
	 * Returns the SHA-256 digest of the token's ISO-8859-1 bytes as lowercase hex: 32 bytes become
	 * 64 characters. This value is sent instead of the typed password.
	 */
	public static String encrypt(String token){

		byte digest[] = new byte[40];
		try {
			//instaciado o mesageDigest  
			MessageDigest mesd = MessageDigest.getInstance("SHA-256");

			mesd.update(token.getBytes("iso-8859-1"), 0, token.length());

			//codificado a string
			digest = mesd.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertToHex(digest);
	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. For byte 0xA3 (-93), the
	 * >>> 4 on the sign-extended int gives 0x0FFFFFFA, & 0x0F leaves 10, which is written as 'a',
	 * then the low nibble 3 gives '3', so "a3". Byte 0x05 gives "05".
	 */
	private static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer(); 
		for (int i = 0; i < data.length; i++) { 
			int halfbyte = (data[i] >>> 4) & 0x0F; 
			int two_halfs = 0; 
			// Runs exactly twice per byte, with two_halfs at 0 and then 1: once for the high
			// nibble, then once for the low nibble set at the bottom of the loop.
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte)); 
				else 
					buf.append((char) ('a' + (halfbyte - 10))); 
				halfbyte = data[i] & 0x0F; 
			} while(two_halfs++ < 1); 
		} 
		return buf.toString(); 
	} 

	private boolean getFromNFCLink(String username, String password){		
		boolean userVerify = false;
		//Permite acesso a rede na thread atual
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		HttpClient httpClient = new DefaultHttpClient();
		// The username is URI-encoded. The password argument is the hex digest, so it holds only
		// 0-9 and a-f.
		HttpGet httpGET = new HttpGet("http://app-portal.example/nfclget/nfcloginv2?u=" + Uri.encode(username) + "&p="+password);

		//Setando os valores no header da requisição		
		httpGET.addHeader("nfcapiversion", "1.0");
		httpGET.addHeader("user-agent", userAgent);
		httpGET.addHeader("mcc", mcc);
		httpGET.addHeader("mnc", mnc);
		httpGET.addHeader("so", os);
		httpGET.addHeader("apkv", apkv);

		InputStream is = null;
		BufferedReader reader = null;
		try
		{
			HttpResponse response = httpClient.execute(httpGET);
			is = response.getEntity().getContent();
			reader = new BufferedReader(new InputStreamReader(is) );
			String aux="";
			String rk ="";
			// Each line is joined with "\n", so rk always ends in a newline when the body is not
			// empty.
			while((aux=reader.readLine())!=null){
				rk=rk+aux+"\n";
			}
			String[] requestResponse = rk.split(";");
			appList = rk;

			// The status must be exactly "TRUE" before the first ';'. A body of just "TRUE" with
			// no ';' arrives as "TRUE\n" and does not match.
			if (requestResponse[0].equals("TRUE")){
				return true;
			}

		}
		catch (Exception e){
			// Any failure, whether connection, read or missing entity, clears appList so the
			// caller can tell a network failure from a rejection.
			appList = null;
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
			// A new client is built and shut down on every call, so no connection is reused
			// between attempts.
			httpClient.getConnectionManager().shutdown();
		}
		return userVerify;
	}
}
