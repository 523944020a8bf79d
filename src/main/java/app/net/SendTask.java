/*
 * Writes one byte array to a socket output stream on a background thread, then posts the outcome
 * to a handler on the UI thread.
 */
package app.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import welrolin.manager.AppManager;

public class SendTask extends AsyncTask<URL, Integer, String>
{
	private Handler handler;
	private byte[] data = null;
	private OutputStream stream = null;


	public SendTask(Handler handler, byte[] data, OutputStream stream)
	{
		
		this.handler = handler;
		
		AppManager.getInstance(); 

		this.data = data;
		this.stream = stream;
	}

	@Override
	protected String doInBackground(URL... params)
	{
		String s = "";
		try
		{
			stream.write(data);
			stream.flush();


		}
		catch (IOException e)
		{
			e.printStackTrace();
			s = e.toString();
		}

		return s;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The result is an empty string on success or the exception text, never null, so a message
		// is posted after every write.
		if (result != null)
		{
			Message m = new Message();
			m.obj = result;
			handler.sendMessage(m);
		}
	}

}
