package welrolin.manager;

/**
 * Command codes shared with the peer. The wire value is what counts, not the name, so every value
 * must match the other side exactly. All CMD_ values are distinct, and a switch over them
 * stops compiling if two labels collide.
 */
public class Protocol {
    /**
     * If ordinals or names are stored or sent, reordering or renaming these constants changes
     * those values.
     */
    public enum ALERT_OPTION {
        NONE, ATTEND,
        EXIT
    }

    /**
     * SERVER and CLIENT hold different values, so either one can be told apart from the other.
     */
    public final static int SERVER = 68724456;
    public final static int CLIENT = 89475986; //기사앱

    public final static int CMD_ORDERS = 1001; //콜 중계데이터 한번에 여러개,고객, 콜앱

    public final static int CMD_DONES = 1002; //콜 완료데이터

    public final static int CMD_NOTICES = 1003; //공지사항 데이터, 콜 즐겨찾기

    public final static String SGMOBILE_PNME = "qtec_welrolin";
    public final static String SGMOBILE_PRSC = "call";
    public final static String SGMOBILE_PRMC = "qtech";

    public static final int CMD_ORDERPRI = 2002; //콜 오더 데이터를 얻기위한 명령

    public static final int CMD_NOTICE_MSG = 2003; //서버 공지사항

    //2005 틀림
    public static final int CMD_LOGINFAIL = 2005;

    //2007 - 맞음
    public static final int CMD_ORDEROK = 2007;
    public static final int CMD_LOCK_MSG = 4100;

    public final static int CMD_ORDER = 2001; //배차

    public static final int CMD_RIDER_CUS_CALL = 2500;

    public static final int CMD_MSG_CHECK = 3401;       /* Msg File Check */

    //배차실패
    public static final int CMD_ORDERFAIL = 4003;
    public static final int CMD_LOGINOK = 4001;
    //배차에성공했을 때
    public static final int CMD_SUCCESS = 4;

    //기사가 이콜 수락 취소
    public static final int CMD_ORDERDEL = 4002;
    //배차상태로 변경
    public static final int CMD_ORDERCANCEL = 4004;
    //재배차
    public static final int CMD_REORDER_R = 4005;
    //재배차 기사결과
    public static final int CMD_ACCEPT_REORDER_R = 4007;

    public static final int CMD_MONEY_ADD = 5000;
    //금액확인용(전체합계 )
    public static final int CMD_MONEY_LIST = 5001;

    public static final int CMD_AUTO_UPDATE = 7777;

    public static final int CMD_DEST_GUGUNS = 1020; /*   목적지 조회(구군 )   */
    public static final int CMD_DEST_AREAS = 1021; /*   목적지 동   */
    public static final int CMD_PRICE_LIST = 1023; /*   마일리지 리스트  */
    public static final int CMD_CANCEL_TYPE = 1024;  /* 콜취소사유                                    */
    public static final int CMD_CANCEL_REQUEST = 1025; /* 콜 취소 요청               */

    //고객 호출시 기사에게 전해지는 정보 수신
    public static final int CMD_ACCEPT = 3;
    //******* 콜쪽 전송 *******//
    public final static int CMD_REPORT = 3001;

    public final static int CMD_GUS = 1013; // 구

    public final static int CMD_MIDDLE_AREAS = 1014;
    public final static int CMD_SEARCH_AREAS = 1015;
    //기사사용; 대기상태일 때 주문에 배차가되면 결과
    public final static int CMD_CABA = 7;

    public final static int CMD_LOCATE = 8;
    public final static int CMD_ALIVE = 3000; //전송 rider기사 11문자 + cmd 3자리 +신문지 번호 2자리
    public final static int CMD_RSCORE_LIST = 3300;   		 /* 라이더 평점 누적자료 요청      */
    public final static int CMD_RIDER_INFO = 3200;          /* 배차(대기중인) 라이더 리스트요청    */
    public final static int CMD_RIDER_POS = 3500; // 라이더 배차 list 응답
    public final static int CMD_RIDER_POS_NEW = 3501; // 라이더 배차 개별조회
    public final static int CMD_RIDER_FIELD_CALL = 5032; //필드콜
    public final static int CMD_RIDER_COSTVIEW = 1034; //배차때 운행료 보기

    public final static int CMD_RIDER_ONLYAUTO = 1032;
    public final static int CMD_RIDER_ONLYNOCARD = 1033;

    public final static int CMD_WAIT = 3400; // 관내 대기차량
    public final static int CMD_WAIT_CANCEL = 3410; // 관내 대기차량 콜취소
    public final static int CMD_AUTO_ORDERFAIL = 5005;

    public final static int CMD_ORDER_COUNT = 5006; /* 주문 알림 > 미배차 콜 카운트 요청      */
    public final static int CMD_DEST_FILTER = 1022; //출발지 정보
    public final static int CMD_ORDER_WAIT_PC = 5009; //콜 대기 리스트 수신
    public final static int CMD_ORDER_WAIT_REQ = 5010; //일반콜 배차
    public final static int CMD_ORDER_DONE_PC = 5011;
    public final static int CMD_BOARD_LIST = 5012;
    public final static int CMD_BOARD_DETAIL = 5013;
    public final static int CMD_BOARD_DETAIL_FAIL = 5014;
    public final static int CMD_BOARD_ADD = 5015;
    public final static int CMD_BOARD_ADD_FAIL = 5016;
    public final static int CMD_BOARD_DELETE = 5017;
    public final static int CMD_CABA_CHANGE = 5018;
    public final static int CMD_MEMO = 5020;
    public final static int CMD_SERVER_COUNTING = 5021;
    public final static int CMD_ORDER_RESPONSE = 5022;
    public final static int CMD_ORDER_DELAY_LOG = 5023; //지연사유전송
    public final static int CMD_WORKOFF = 5019;
    /**
     * This one is written in hex. 0x00000028 is 40 in decimal, so check new codes against 40 as
     * well.
     */
    public final static int CMD_STOP_COID_LIST = 0x00000028; // 배차거부할 콜에 대한 목록

    public final static int CMD_CUPON_UPDATE = 5035; //쿠폰정보
    public static final int CMD_GET_APP_PACKAGE = 1026; /* app_package 요청           */
    public static final int CMD_SET_APP_PACKAGE = 1027; /* app_package 전송              */
    public final static int CMD_ODETAIL_FAIL = 5007; /* 주문 상세 정보 조회       */
    /**
     * The small one- and two-digit codes (3 to 21) share one number space with the four-digit
     * codes, so a new code must avoid both ranges.
     */
    public final static int CMD_O_DETAIL = 5; //c2_order 테이블 (배차후 5)
    public final static int CMD_O_SUCCESS = 5002; //c2_order 테이블 (배차 성공 후 5002 전송하면 배차된 정보 전송
    public final static int CMD_LOGIN = 13;
    public final static int CMD_LOGIN_NEW = 21;
    public final static int CMD_N_DETAIL = 6;
    public final static int CMD_TONGJANG_LIST = 5008; //통장받을 기사정보요청
    public final static int CMD_CABA1 = 14; //제휴사정보(므형태)  //COMPCODE +  autocaba +  negomoney +  fixcost
    public final static int CMD_ADMIN_MESSAGE = 8572; // 관리자가 전송한 정보

    public final static int CMD_ORDER_COST_CHANGE = 5039;
    //AUTO(온라인접수)
    public final static int CMD_CABA_GUS = 6000; // 구
    public final static int CMD_CABA_MIDDLE_AREAS = 6001;
    public final static int CMD_CABA_CANCEL = 6002;
    public final static int CMD_CARD_ACC_INFO_CONFIM = 7001;
    public final static int CMD_CARD_ACC_INFO_GET = 7002;
    public final static int CMD_CARD_MONEY_REQ = 7003;
    public final static int CMD_CARD_MONEY_LIST = 7004;
    public final static int CMD_COST_REQUEST = 5033;
    public final static int CMD_COST_ADD = 5034;
    public final static int CMD_ACCEPT_REORDER = 4006;
    public static final int CMD_CUS_EVAL = 5036;
    public static final int CMD_COST_REQUEST2 = 5037;
    public static final int CMD_MILEAGE_CHECK = 5038;
    public static final int CMD_ACCNAME_EDIT = 5003;
    public static final int CMD_ATTEND = 5004;
    public final static int CMD_REORDER_S = 9;
    public final static int CMD_REQUEST = 11;
    /**
     * These are Protocol references, not int codes. They stay null unless assigned elsewhere.
     */
    public static Protocol CMD_LOCATION_ADDRESS;
    public static Protocol CMD_GEOCODE_ADDRESS;

    /**
     * Result codes for an order check. 0 to 8 are rule-based refusals and 100 to 109 are account
     * or state refusals. They reuse numbers also held by CMD_ and GPS_ constants, such as 4 and 5,
     * so read a value only together with its command.
     */
    public static final int PRI_OK = 0; /* 배차 가능 */
    /**
     * This value lies outside both PRI ranges above and must stay distinct from them.
     */
    public static final int LOCATE_OUTSIDE_NO = 140038; /* 위치미수신 */
    public static final int PRI_NO_RADIUS = 2; /* 지역 외 (반경 20Km) */
    public static final int PRI_NO_SCORE = 1; /* 지명평가 기준 미달 */
    public static final int PRI_BAECHA_TIME_LOCK = 3; /*배차 가능 시간 제어*/
    public static final int PRI_REORDER_TIME_LOCK = 4; /*재배차 가능 시간 제어*/
    public static final int PRI_SELECT_ORDER = 5; /* 지명 배차 구분 (일반, 지명) */
    public static final int PRI_REORDER_PENALTY = 6; /* 재배차 패널티 구분(2회 이상) */
    public static final int PRI_NO_ISMAN = 7; /* 남녀구분 */
    public static final int PRI_NO_ISTWO = 8; /* 2인1조*/
    public static final int PRI_NO_MONEY = 102; /* 잔액 없음 */
    public static final int PRI_NO_ORDER = 100; /* 등록 안됨 */
    public static final int PRI_NO_STATE = 101; /* 라이더 상태가 대기가 아닙니다. */
    public static final int PRI_PROGRESS = 103; /* 배차 중복 */
    public static final int PRI_STOP_INGROUP = 104; /* 관내 종료 */
    public static final int PRI_STOP_CENTER = 105; /* 콜센터 종료 */
    public static final int PRI_UPDATE_FAIL = 106; /* 업데이트 실패 */
    public static final int PRI_COMPANY_MONEY = 107; //회사 미납금 과다로 인한 라이더 오더 중단
    public static final int PRI_STOP_WORK = 108;
    public static final int PRI_CUSTOMER_DENY = 109; //세금계산서 전 고객 선호기사 적용되지 않는 라이더

    /**
     * These codes start at 1. They overlap PRI_ and VIEW_EVENT_ numbers, so keep them in their own
     * switch.
     */
    public static final int GPS_LOCATE_STAY = 1;
    public static final int GPS_LOCATE_UPDATE = 2;
    public static final int GPS_LOCATE_FAIL = 3;
    public static final int GPS_MODE_UPDATE = 4;
    public static final int NETWORK_MODE_UPDATE = 5;

    //다이얼로그 이벤트(event_logic 선언)//
    public static final int VIEW_EVENT_TOAST = 0; //토스트
    public static final int VIEW_EVENT_ALERT = 1; //다이얼로그
    public static final int VIEW_EVENT_ERROR = 2; //종료
    public static final int VIEW_EVENT_NOTICE = 3; //공지사항
    public static final int VIEW_EVENT_MEMO = 4; //쪽지

    /**
     * These strings serve as Bundle and log keys. Changing one breaks every sender and reader that
     * uses the old text.
     */
    public static final String TAG_DEF			= "QAppMgr";
    public static final String TAG_RECEIVER_CUR  = "QReceiverCur";
    /**
     * ActivityReceiver reads a Class stored under this key and launches it.
     */
    public static final String TAG_RECEIVER_NEXT = "QReceiverNext";
    public static final String TAG_RECV			= "QRecv";
    public static final String TAG_SEND			= "QSend";


    /**
     * Ordinals follow declaration order. Add new events at the end if ordinals are kept anywhere.
     */
    public enum LocationEvent {
        PROC_LOCATION_UPDATE,
        PROC_LOCATION_ADDRESS,
        PROC_FIRST_LOCATION,
        PROC_GEOCODE_ADDRESS
    }
}
