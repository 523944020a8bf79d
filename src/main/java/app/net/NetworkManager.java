/*
 * Single shared holder that turns a network error type into a Korean message and title for the
 * user, and forwards error display to AppManager.ViewError.
 */
package app.net;

import welrolin.manager.AppManager;

public class NetworkManager
{
	private static NetworkManager instance = null;
	AppManager appManager;

	public static NetworkManager getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkManager();
			instance.init();
		}
		return instance;
	}

	public static enum ErrorType
	{
		NONE , // 0
		CONNECT_SOCKET , // 서버 접속 실패
		CLOSE_SOCKET ,
		CONNECT_NOT ,
		ATTEMPT_MAX ,
		READ_BUF_SIZE ,
		READ_SOCKETERROR ,
		SEND_SOCKETERROR ,
		GET_STREAM ,
		THREAD_SLEEP ,
		ALIVE_ERROR ,
		WIFI_CHANGE ,
		RECEIVE_EXCEPTION ,
		NOT_HADE
	}

	public static String getErrorMessage(ErrorType type )
	{
		 String result = "서버연결에 실패하였습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.\t";

		// CONNECT_SOCKET and NOT_HADE keep the initial server-connection-failed text,
		// SEND_SOCKETERROR gets a no-response text, and every other type falls through to the
		// network-problem text.
		switch (type)
		{
			case CONNECT_SOCKET:
			case NOT_HADE:
				break;

			case SEND_SOCKETERROR:
				result = "서버에서 응답이 없습니다.\n\n잠시 후 다시 접속해 주시기 바랍니다.";
				break;

			case ATTEMPT_MAX:
			case NONE:
			case WIFI_CHANGE:
			default:
				result = "네트워크에 문제가 있어 접속이 종료되었습니다.";
		}

		return result;
	}

	public static String getErrorTitle()
	{
		return "네트워크 장애";
	}



	private void init()
	{
		appManager = AppManager.getInstance();
	}

	public void showError(ErrorType type)
	{
		appManager.ViewError(type);
	}
}
