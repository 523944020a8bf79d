package app.net;

/**
 * HTTP request events. A reply reaches the screen's onReceiveEvent(Message, AppEvent) with
 * Message.what set to the event's ordinal (AppManager.onReceive maps it back), so new events go at
 * the end. EXCEPTION is the reply to any request that failed; its obj is the error text.
 */
public enum AppEvent {
	EXCEPTION,

	// 우리 서버 (http://<ServerIP>:8001/<이벤트 이름>)
	ie_Customer_BankListGet,
	ie_App_Rider_GetRiderPos,
	ie_App_WelroLinRider_MobileAuthSMS,
	ie_App_WelroLinRider_MobileAuthSMSCheck,
	apw_RiderMonthStats,
	INIRiderAppReqrealbill,

	// 카카오 로컬 API
	PROC_LOCATION_SEARCH_DAUM_CAMERA,
	PROC_LOCATION_SEARCH_ADDRESS,
	PROC_LOCATION_SEARCH_KEYWORD
}
