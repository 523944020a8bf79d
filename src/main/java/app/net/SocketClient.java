/*
 * Owns the single TCP connection to the server. connect closes any earlier connection, opens the
 * socket and starts a reader thread; run reads 8-byte chunks and passes each to
 * AppManager.onReceive. send writes through a SendTask whose result comes back through the
 * handler. Read and write failures go through handleException or handleError.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import common.util.GeoDistance;
import app.net.NetworkManager.ErrorType;
import welrolin.manager.AppManager;
import welrolin.manager.Protocol;

public class SocketClient implements Runnable
{
	private static SocketClient instance = null;

	public static SocketClient getInstance()
	{
		if (instance == null)
		{
			instance = new SocketClient();
			instance.init();
		}
		return instance;
	}

	static final String TAG = SocketClient.class.getSimpleName();

	Socket socket;
	OutputStream output;
	InputStream input;

	Thread readerThread;

	AppManager appManager;
	NetworkManager networkManager;
	boolean running = false;

	/**
	 * Handler() binds to the looper of the thread that first calls getInstance, so that thread
	 * needs one; an empty text means the write succeeded.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!msg.obj.toString().equals(""))
				handleError("send", msg.obj.toString(), ErrorType.SEND_SOCKETERROR);
		}
	};

	private void init()
	{
		appManager = AppManager.getInstance();
		networkManager = NetworkManager.getInstance();
	}

	private void handleException(String section, Exception ex, ErrorType type)
	{
		// disconnect nulls the socket, so a second failure on the same connection only logs and
		// the error is shown once.
		if (isConnected())
		{
			disconnect();
			networkManager.showError(type);
		}

		log(section, ex.getMessage() + " Type : " + type.name());
	}

	private void handleError(String section, String msg, ErrorType type)
	{
		if (isConnected())
		{
			disconnect();
			networkManager.showError(type);
		}

		log(section, msg + " Type : " + type.name());
	}

	private void closeSocket()
	{
		try
		{
			if (input != null)
				input.close();

			if (output != null)
				output.close();

			if (socket != null)
				socket.close();

		}
		catch (IOException e)
		{
			log("socketClose", e.getMessage());
		}
		finally
		{
			input = null;
			output = null;
			socket = null;
		}
	}

	private boolean connectSocket(String address, int port)
	{
		try
		{
			InetSocketAddress inetSockAddr = new InetSocketAddress(address, port);
			socket = new Socket();
			socket.setKeepAlive(true);
			// Reads block for at most 24 seconds; a timeout throws inside readData, which returns
			// null and ends the reader.
			socket.setSoTimeout(24 * 1000);

			socket.connect(inetSockAddr, 10 * 1000);
			input = socket.getInputStream();
			output = socket.getOutputStream();
		}
		catch (Exception e)
		{
			// A socket that never connected makes isConnected false, so this only logs and connect
			// shows the error.
			handleException("socketCreate", e, ErrorType.CONNECT_SOCKET);
		}

		return isConnected();
	}

	private void startReader()
	{
		running = true;
		readerThread = new Thread(this);
		readerThread.start();
	}

	private void stopReader()
	{
		running = false;
	}

	public void log(String func, String msg)
	{
		Log.e(TAG, "Function :: " + func + ", Message = " + msg);
	}

	public boolean connect(String address, int port)
	{
		disconnect();

		if (connectSocket(address, port))
		{
			startReader();
			appManager.m_bGPSGoogleAPI = true;
			return true;
		}
		else
		{
			appManager.m_bGPSGoogleAPI = false;
			disconnect();
			networkManager.showError(ErrorType.CONNECT_SOCKET);
			return false;
		}
	}

	public void disconnect()
	{
		stopReader();
		closeSocket();
	}

	public byte[] buildPacket(int msgId)
	{
		byte[] buffer = new byte[8];

		// 두 값을 같은 오프셋 배열로 이어서 기록한다.
		int[] nOffset = { 0 };

		// Every packet starts with the client (rider app) marker; only msgId varies.
		GeoDistance.writeInt(buffer, nOffset, Protocol.CLIENT);
		GeoDistance.writeInt(buffer, nOffset, msgId);

		return buffer;

	}

	public boolean isConnected()
	{
		return this.socket != null && this.socket.isConnected();
	}

	public byte[] readData(int len)
	{
		if (isConnected())
		{
			try
			{
				byte[] data = new byte[len];
				int readSize = 0;
				int tryCount = 0;

				// Loops until len bytes arrive: for len 8, reads of 3, 3 and 2 bytes count two
				// short reads and succeed, while more than ten short reads give up.
				while (readSize < len)
				{
					int nRead = input.read(data, readSize, len - readSize);
					if (nRead == -1)
					{
						log("read", "Socket Error : -1");
						return null;
					}

					readSize += nRead;

					if (readSize != len)
					{
						tryCount++;
						if (tryCount > 10)
						{
							log("read", "getData tri time over");
							return null;
						}
					}
				}

				return data;
			}
			catch (Exception e)
			{
				log("read", e.toString());
				return null;
			}

		}
		else
		{
			log("read", "Not Connected!!");
			return null;
		}
	}

	public boolean send(byte[] data)
	{
		try
		{
			if (data != null)
			{
				if (isConnected())
				{
					if (output != null)
					{
						SendTask sendTask = new SendTask(handler, data, output);
						// Returns true once the write is queued; a failed write is reported later
						// through the handler.
						sendTask.execute(new URL[] {});

						return true;
					}
					else
						return false;
				}
				else
				{
					log("send", "Not Connected!!");
					return false;
				}
			}
			else
			{
				log("send", "Empty Buffer!");
				return false;
			}


		}
		catch (Exception e)
		{
			handleException("send", e, ErrorType.SEND_SOCKETERROR);

			return false;
		}
	}

	@Override
	public void run()
	{
		int bodyLen = 8;

		try
		{
			while (running && readerThread == Thread.currentThread())
			{
				Thread.yield();

				byte[] data = readData(bodyLen);

				if (data != null)
				{
					appManager.onReceive(data);
				}
				else
				{
					// A null read covers end of stream, timeout, read error or too many short
					// reads, and ends the loop through the catch.
					throw new Exception();
				}
			}
		}
		catch (Exception e)
		{
			// A reader replaced by a later connect stops and leaves the new connection alone.
			if (readerThread == Thread.currentThread())
				handleException("run", e, ErrorType.READ_SOCKETERROR);
			return;
		}
	}
}
