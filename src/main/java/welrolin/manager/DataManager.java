/*
 * Holds the app's shared in-memory state as one lazily created instance: parsed server lists, the
 * current and detailed order, login, GPS, notice and caba settings, all as public mutable fields
 * that callers read and overwrite directly. Each list holder with setData empties its Vector and
 * then adds one Item per JSONArray element, filled either by JsonFields.fill or by reading named
 * keys. getList returns that same Vector, so callers see later refreshes. ObjCabaItem keeps two
 * parallel four-slot sets, working and selected, where id 0 marks an empty slot, and
 * onDataODeatilClear resets the order detail in place.
 */
package welrolin.manager;

import android.view.View;

import common.util.JsonFields;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager 
{
	/**
	 * Sets the number of slots in each ObjCabaItem array; changing it resizes all four arrays and
	 * every loop over them.
	 */
	public static final int CABA_LOCATE_COUNT = 4;
	private static DataManager mThis = null;
	
	/**
	 * Non-static inner class, so each instance is tied to a DataManager instance; its Item objects
	 * are created inside setData, one per array element.
	 */
	public class ObjMonthReport
	{
		 
		public class Item
		{
			public String YEAR = "";
			public String MONTH = "";
			public int CNT = 0;
			public int COST = 0;
			public int RECEIPTS = 0;
		};
		private Vector<Item> mList = new Vector<Item>();

		/**
		 * Clears the list first, so a JSONException thrown partway through leaves only the items
		 * parsed before it; an empty array leaves the list empty.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject jsonObject = null;
			Item item = null;

			mList.clear();

			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				item = new Item();
				// JsonFields.fill receives the new Item as its target; the mapping from JSON keys
				// to Item fields is decided inside that call, not here.
				JsonFields.fill(jsonObject, item);
				mList.add(item);
			}
		}
		public void clearList()
		{
			mList.clear();
		}
		/**
		 * Returns the live Vector, not a copy, so the next setData or clearList also empties what
		 * callers already hold.
		 */
		public Vector<Item> getList()
		{
			return mList;
		}
	};
	public ObjMonthReport m_obj_month_report = new ObjMonthReport();
	
	public static class ObjOrderCostChange
	{
		public int CID = 0;
		public int Cmd = 0;
		public int Success = 0;
		public int OrderID = 0;
	};
	public ObjOrderCostChange m_obj_order_cost_change = new ObjOrderCostChange();
	
	public static class objBankOutListGet
	{
		public int ReqCash = 0;
		public String BankName = "";
		public String AccountNum = "";
		public String AccountName = "";
		public String Memo = "";
		public String RegDate = "";
	}
	public Vector<objBankOutListGet> m_obj_bankout_list = new Vector<objBankOutListGet>();
	
	public class objCompanyAccount
	{
		public String BANKNAME = "";
		public String ACCOUNTNUMBER = "";
		public String ACCOUNTNAME = ""; 
        public String CONFIRMMSG = "";  
        public int CONFIRMOK = 0;            
        public int nMisu = 0;
        public int nCardCallMoney = 0; 
        public String REQUSECNT = ""; 
        public String REQFEEMSG = ""; 
	};
	public objCompanyAccount m_obj_company_Account =new objCompanyAccount() ;

	public class objBankListGet
	{
		public class Item
		{
			public String BankName = "";
			public int SettleCD = 0;
		};
		private Vector<Item> mList = new Vector<Item>();
		
		/**
		 * Same clear-then-fill pattern as ObjMonthReport.setData, one Item per element.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject jsonObject = null;
			Item item = null;
			
			mList.clear();
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				item = new Item();
				JsonFields.fill(jsonObject, item);
				mList.add(item);
			}
		}
		public void clearList()
		{
			mList.clear();
		}
		public Vector<Item> getList()
		{
			return mList;
		}
	};
	public objBankListGet m_obj_bank_list = new objBankListGet();
	
	public class objGetDaumMapCamera
	{
		String short_name = "";
		String ReplaceName = "";
		String FullName = "";
		String depth1 = "";
		String depth2 = "";
		String depth3 = "";
		
		/**
		 * Reads only element 0, so an empty array throws JSONException. FullName gets double
		 * spaces collapsed. ReplaceName drops every occurrence of the depth1 and depth2 text and
		 * then every space: with address_name "A B C 12", depth1 "A" and depth2 "B", FullName is
		 * "A B C 12" and ReplaceName is "C12".
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject jsonRes = jsonArray.getJSONObject(0);
			// getString returns the nested object's JSON text, which new JSONObject parses back
			// into an object.
			JSONObject jsonObject = new JSONObject(jsonRes.getString("address"));
			String sz_full_name = "";
			
			sz_full_name = jsonObject.getString("address_name");
			depth1 = jsonObject.getString("region_1depth_name");
			depth2 = jsonObject.getString("region_2depth_name");
			depth3 = jsonObject.getString("region_3depth_name");
			// String.replace makes one left-to-right pass over the text, so three spaces in a row
			// become two, not one.
			sz_full_name = sz_full_name.replace("  ", " ");
			setFullName(sz_full_name);
			setReplaceName(
					sz_full_name.
					replace(depth1, "").
					replace(depth2, "").
					replace(" ","")
					);
		}
		public void setFullName(String sz_name) {
			FullName = sz_name;
		}
		public void setReplaceName(String sz_name) {
			ReplaceName = sz_name;
		}
		public String GetFullname() {
			return FullName;
		}
		public String GetReplacename() {
			return ReplaceName;
		}
		public String GetDepth1() {
			return depth1;
		}
		public String GetDepth2() {
			return depth2;
		}
		public String GetDepth3() {
			return depth3;
		}
	};
	public objGetDaumMapCamera m_obj_map_address = new objGetDaumMapCamera();
	
	public class objGetDaumMapAddress 
	{
		public class Item
		{
			public String formatted_address = "";
			public Double lng = 0.0;
			public Double lat = 0.0;
		};
		private Vector<Item> mList = new Vector<Item>();
		
		/**
		 * Maps "x" to lng and "y" to lat for each element. A missing key throws JSONException
		 * after the list has already been cleared.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject jsonObject = null;
			Item item = null;
			
			mList.clear();
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				item = new Item();
				jsonObject = jsonArray.getJSONObject(i);
				item.formatted_address = jsonObject.getString("address_name");
				item.lng = jsonObject.getDouble("x");
				item.lat = jsonObject.getDouble("y");
				mList.add(item);
			}
		}
		public void clearList()
		{
			mList.clear();
		}
		public Vector<Item> getList()
		{
			return mList;
		}		
	};
	public objGetDaumMapAddress m_obj_address_list = new objGetDaumMapAddress();

	public class objGetDaumMapKeyWord 
	{
		public class Item
		{
			public String formatted_address = "";
			public String place_name = "";
			public Double lng = 0.0;
			public Double lat = 0.0;
			public int nLat = 0;
			public int nLng = 0;
		};
		private Vector<Item> mList = new Vector<Item>();
		
		/**
		 * Same as the address parser, plus place_name. nLat and nLng are not set here and keep 0
		 * unless a caller assigns them.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject jsonObject = null;
			Item item = null;
			
			mList.clear();
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				item = new Item();
				jsonObject = jsonArray.getJSONObject(i);
				item.formatted_address = jsonObject.getString("address_name");
				item.place_name = jsonObject.getString("place_name");
				item.lng = jsonObject.getDouble("x");
				item.lat = jsonObject.getDouble("y");
				mList.add(item);
			}
		}
		public void clearList()
		{
			mList.clear();
		}
		public Vector<Item> getList()
		{
			return mList;
		}		
	};
	public objGetDaumMapKeyWord m_obj_keyword_list = new objGetDaumMapKeyWord();
	
	public static class ObjBaechaAlert
	{
		public View m_View = null;
	};
	
	public static class ObjBaechaRiderPos
	{
		public static class Item
		{
			public int x_pos = 0;
			public int y_pos = 0;
			public int r_num = 0;
			public String r_name = "";
			public String r_pda = "";
			public String r_hp_num = "";
			public int is_progress = 0;
			public int car_type = 0;
			public String car_number = "";	
			public String marker_id = "";			
		};
		private Vector<Item> mList = new Vector<Item>();
		
		public ObjBaechaRiderPos()
		{			
		}
		/**
		 * Same clear-then-fill as the other parsers. Item is a static nested class here, so its
		 * objects carry no DataManager reference.
		 */
		public void setData(JSONArray jsonArray) throws JSONException
		{
			JSONObject jsonObject = null;
			Item item = null;
			
			mList.clear();
			
			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				item = new Item();
				JsonFields.fill(jsonObject, item);
				mList.add(item);
			}
		}	
		public Vector<Item> getList()
		{
			return mList;
		}
	};
	public ObjBaechaRiderPos ListGetRiderPos = new ObjBaechaRiderPos();		
	
	
	public static class ObjAppPackage
	{
		public int Id = 0;
		public int ActTypeCD = 0;
		public String Package = "";
	};
	public Vector<ObjAppPackage> ListAppPackage = new Vector<ObjAppPackage>();
	
	public static class ObjCancel
	{
		public int Id = 0;
		public String Name = "";
	};
	public Vector<ObjCancel> ListCancelType = new Vector<ObjCancel>();
	
	//배차화면표시
	public Vector<ObjBaechaAlert> ListBaechaView = new Vector<ObjBaechaAlert>();

	//앱리스트
	public Vector<String> ListPackageApps = new Vector<String>();
	
	//pos id를 담고 리스트에서 자동삭제
	public Map<Integer, Integer> MapDelOrder = new HashMap<Integer, Integer>();
	
	//콜리포트 추가
	public Vector<Integer> ListRiderReport = new Vector<Integer>();
	
	//라이더 정보
	public Vector<String> ListRiderInfo = new Vector<String>();
	
	//접수유지		
	public static class ObjPrice
	{
		public int m_Price = 0;
		public String m_SMemo = "";
		public String m_DMemo = "";
	};
	public Vector<ObjPrice> ListPrice = new Vector<ObjPrice>();		
	
	//출근기록
	public static class ObjTongjang
	{
		public int m_Param1 = 0;
		public int m_Param2 = 0;
		public int m_Param3 = 0;
		public int m_Param4 = 0;
		public String m_Date = "";
		public String m_Memo = "";
	};
	public Vector<ObjTongjang> ListTongjang = new Vector<ObjTongjang>();		
	
	//중지사 리스트
	public static class ObjStopCoList
	{
		public int m_StopCoID = 0;	//중지사 대기업 ID
	};
	public Vector<ObjStopCoList> ListStopCo = new Vector<ObjStopCoList>();
	
	//라이더 등급
	public static class ObjRScore
	{
		public String m_RName = "";
		public String m_szMemo= "";
		public int m_Add = 0;
		public int m_Sub = 0;
	};
	public Vector<ObjRScore> ListRScore = new Vector<ObjRScore>();	
	
	//입출금내역
	public static class ObjMoney
	{
		public int m_ItemID = 0;
		public int m_Money = 0;
		public boolean m_bChecked = false;
		public String m_Name = "";
		public String m_Date = "";
		public String m_Memo = "";
	};	
	public Vector<ObjMoney> ListMoney = new Vector<ObjMoney>();	
	
	//관제구역
	public static class ObjGu
	{
		public int m_ID = 0;
		public String m_Name = "";
		public int m_OrderCnt = 0;
	};
	public static class ObjArea
	{
		public int m_ID = 0;
		public int m_X = 0;
		public int m_Y = 0;
		public String m_Name = "";
	};
	public Vector<ObjGu> ListGu = new Vector<ObjGu>();
	public Vector<ObjArea> ListArea = new Vector<ObjArea>();
	
	public Vector<ObjGu> ListCabaGu = new Vector<ObjGu>();
	public Vector<ObjArea> ListCabaArea = new Vector<ObjArea>();
	public static class ObjSaveLocate
	{
		public int m_ID = 0;
		public int m_X = 0;
		public int m_Y = 0;
		public int m_SuDongRadius = 0;
		public int m_AutoRadius = 0;
		public boolean m_bAutoCall = false;
		public int m_nViewCall = 0;
		public int m_GID = 0;
		public int m_Locate = 0;
		public int m_Locate2 = 0;
		public boolean m_bSearch = false;	//바탕화면에서 위치검색 누른경우
		public String m_SearchData = "";	//검색 텍스트
		public String m_LocateName = "";
		public String m_LocateAdress = "";
		public String m_LocateDepth1 = "";
		public String m_LocateDepth2 = "";
		public String m_LocateDepth3 = "";
		public boolean m_bGPSUse = true;	//접수시 지울경우 true, 접수 안받는 오더 배차일경우 false
	};
	/**
	 * One shared object, overwritten field by field rather than replaced.
	 */
	public ObjSaveLocate SaveLocate = new ObjSaveLocate();	
	
	public static class ObjSaveGPS
	{
		public double m_Longitude = 0.0d;
		public double m_Latitude = 0.0d;	
		public double m_Altitude = 0.0d;
		
		public double m_TempLongitude = 0.0d;
		public double m_TempLatitude = 0.0d;	
		public double m_TempAltitude = 0.0d;
		
		public boolean m_bGPSSend = false;
		public boolean m_bGPSState = false;	//정상 true, fake false
		public boolean m_bGPSView = true;	//td북스 위치 표시하는지 여부
		public boolean m_bGPSRecvUpdate = false;	//리시버에서 gps업데이트되면 true, 바로 false
		public String m_ProviderName = "";
		public String m_Name = "";
		public boolean m_bNetworkProvider = false;
		public boolean m_bGPSProvider = false;
	};
	/**
	 * One shared object holding both the current coordinates and a separate temporary set.
	 */
	public ObjSaveGPS SaveGPS = new ObjSaveGPS();
	
	public static class ObjSaveNotice
	{
		public int m_ViewType = 0;
		public int m_SortType = 0;//편표
	};
	public ObjSaveNotice SaveNotice = new ObjSaveNotice();
	
	public static class ObjOrderNumber
	{
		public String m_title = "";
		public String m_call_no = "";
	};
	public Vector<ObjOrderNumber> ListOrderCall = new Vector<ObjOrderNumber>();
	
	//물품전달
	public static class ObjBoard
	{
		public int m_ID = 0;
		public int m_Type = 0;
		public int m_Mode = 0;
		public String m_Title = "";
		public String m_Name = "";
		public String m_Body = "";
	};
	/**
	 * DataBoard is a single entry kept apart from the ListBoard entries.
	 */
	public ObjBoard DataBoard = new ObjBoard();
	public Vector<ObjBoard> ListBoard = new Vector<ObjBoard>();
	
	//일반공지
	public static class ObjNotice
	{
		public int m_ID = 0;
		public int m_Type = 0;
		public String m_Title = "";
		public String m_Date = "";
		public String m_Body = "";
	};
	public ObjNotice DataNotice = new ObjNotice();
	public Vector<ObjNotice> ListNotice = new Vector<ObjNotice>();
	
	//내배차
	public static class ObjOrder
	{
		public int m_OrderID = 0;
		public int m_CenterID = 0;	//통합 아이디
		public int m_MainID = 0;	//대기업아이디, 콜발생회사
		public String m_SMemo = "";
		public String m_DMemo = "";
		public int m_State = 0;
		public int m_bCaba = 0;
		public int m_X = 0;	//출발지
		public int m_Y = 0;	//출발지
		public int m_Locate = 0;
		public int m_Locate2 = 0;
		public int m_CType = 0;
		public int m_Cost = 0;
		public int m_Receipts = 0;	//접수금
		public int m_Distance = 0;
		public boolean m_bOutsider = false;	//지방콜
		public boolean m_bFreeCall = false;	//프리콜여부
		public int m_CouponMoney = 0;	//쿠폰금액
		public int m_nCost = 0;	//기준금액(소수점포함)
		public int m_CostAdd = 0;	//추가금
		public int m_nCuponType = 0;	//쿠폰타입(0:설정값기준, 1:차감차감안함, 2:전액제외)
		public int m_nCostType = 0;	//0:설정금액, 5:표준금액
		public long m_DelayCheckTime = 0;	//접수 막힌 상태는 있을 경우
		public String m_CallNum = "";	//콜번호
		public int m_CoID = 0;	//그룹아이디, 콜담당회사
		public String m_OrderDate = "";
		public int m_PerCost = 0;	//국방부 인상금액
		public long m_TouchTimeMillis = 0;
		public long m_DisplayTimeMillis = 0;
		public int m_CostWayPoint = 0;
		public int m_CostWait = 0;
		public int m_DMemo_Distance = 0;	//도착지 거리
		public int m_WayPoint = 0;
		public int m_Sum = 0;
		public int m_MileType = 0;		//0:기타, 1:직통, 2:혼합, 3:할증
	};
	/**
	 * DataOrder and DataDone are separate ObjOrder objects, distinct from the entries in ListOrder
	 * and ListDone.
	 */
	public ObjOrder DataOrder = new ObjOrder();
	//완료
	public ObjOrder DataDone = new ObjOrder();
	//대기리스트
	public Vector<ObjOrder> ListOrder = new Vector<ObjOrder>();
	//완료리스트
	public Vector<ObjOrder> ListDone = new Vector<ObjOrder>();
	
	//카운트
	public static class ObjOrderCount
	{
		public int m_AccCount = 0;
		public int m_ReqCount = 0;
		public int m_Misu = 0;
		public int m_Temp = 0;
	};
	public ObjOrderCount DataOCount = new ObjOrderCount();
	
	//카바설정
	public static class ObjCabaItem
	{
		public int mGuId = 0;
		/**
		 * The arrays work in parallel pairs: slot i of mArId goes with slot i of mArName, and
		 * likewise mArSelectId with mArSelectName.
		 */
		public int[] mArId = new int[DataManager.CABA_LOCATE_COUNT];
		public String[] mArName = new String[DataManager.CABA_LOCATE_COUNT];		
		public int[] mArSelectId = new int[DataManager.CABA_LOCATE_COUNT];
		public String[] mArSelectName = new String[DataManager.CABA_LOCATE_COUNT];
		public boolean m_bUse = false;
		/**
		 * Calls reset so the String arrays start out holding "" rather than null; otherwise
		 * getString and getStringSelect would print empty names as "null".
		 */
		public ObjCabaItem()
		{
			this.reset();
		}
		/**
		 * Empties both the working and the selected slots but leaves mGuId and m_bUse unchanged.
		 */
		public void reset()
		{
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				mArId[i] = 0;
				mArSelectId[i]  = 0;
				mArName[i] = "";
				mArSelectName[i] = "";	
			}			
		}
		/**
		 * Overwrites all four selected slots with the working ones, empty slots included, so a
		 * selected entry with no working counterpart is cleared.
		 */
		public void copyData()
		{
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{			
				mArSelectId[i] = mArId[i];
				mArSelectName[i] = mArName[i];	
			}
		}
		/**
		 * Joins, with commas inside brackets, the names of the slots whose id is non-zero. Ids
		 * {3,0,5,0} with names {"a","","b",""} give "[a,b]", and all-zero ids give "[]".
		 */
		public String getString()
		{
			String str = "";
			
			boolean first = true;
			
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if (mArId[i] != 0) {
					if (first){
						first = false;
						str = mArName[i];
					}
					else {					
						str = str + "," + mArName[i];
					}										
				}
			}						
			return "[" + str + "]";
		}

		/**
		 * Same format as getString, but built from the selected slots.
		 */
		public String getStringSelect()
		{
			String str = "";
			
			boolean first = true;
			
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if (mArSelectId[i] != 0) {
					if (first){
						first = false;
						str = mArSelectName[i];
					}
					else {					
						str = str + "," + mArSelectName[i];
					}										
				}
			}						
			return "[" + str + "]";
		}
		
		/**
		 * Returns the index of the first empty working slot, where a caller can place a new id; -1
		 * means all four slots are in use.
		 */
		public int getAddIdIndex()
		{
			
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if(mArId[i] == 0)
					return i;
			}
						
			return -1;
		}
		
		/**
		 * True when any filled working slot matches id1 or id2. Empty slots are skipped, so
		 * passing 0 never matches them.
		 */
		public boolean diffLocate(int id1, int id2)
		{
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if (mArId[i] == 0){
					continue;
				}
				else if (mArId[i] == id1 || mArId[i] == id2)
					return true;
			}						
			return false;
		}
		
		/**
		 * Unlike diffLocate, this does not skip empty slots, so isIdCheck(0) is true whenever at
		 * least one working slot is empty.
		 */
		public boolean isIdCheck(int id)
		{
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if (mArId[i] == id)
					return true;
			}						
			return false;
		}

		/**
		 * Same check as isIdCheck over the selected ids, with the same result for 0.
		 */
		public boolean isIdCheckSelect(int id)
		{
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if (mArSelectId[i] == id)
					return true;
			}						
			return false;
		}
		
		/**
		 * True when any working id is positive; negative ids count as not in use.
		 */
		public boolean isIdUseing()
		{
			for (int i = 0; i <  DataManager.CABA_LOCATE_COUNT; i++)
			{
				if (mArId[i] > 0)
					return true;
			}						
			return false;
		}
	};
	/**
	 * One shared ObjCabaItem holding both the working and the selected location sets.
	 */
	public ObjCabaItem DataCaba = new ObjCabaItem();
		
	//내로그인 정보 센터
	public static class ObjLogin
	{
		public int m_ReOrderTime = 0;	//초
		public int m_nServerTime = 0;
		public int m_nDelayLogTime = 0;	//장애접수관련
		public int m_nRState = 0;
		public int m_nRCenterCoID = 0;
		public int m_nRMainCoID = 0;
		public boolean m_bLogin = false;
		public boolean m_bCabaRider = false;
		public boolean m_bVaccUse = false;
		public boolean m_bNoCardView = false;//신용불가 표시
		public boolean m_bCostView = false;//표준요금 표시
		public String m_AccName = "";
		public String m_Title = "";
		public String m_Body = "";
		public boolean m_bWork = false;
		public boolean m_bWorkOff = false;
		public int m_nOrderDelay = 0;	//초		
		
		public int m_nRiderGrade = 0; //라이더 등급 추가
		public int m_nRiderFakeGps = 0;//가짜위치
	};
	public ObjLogin DataLogin = new ObjLogin();
	
	//내배차 상세보기
	public static class ObjOrderDetail
	{
		public int m_OrderID = 0;
		public int m_State = 0;
		public int m_CType = 0;
		public int m_Cost = 0;
		public int m_CostAdd = 0;
		public int m_Receipts = 0;
		public int m_PosX = 0;
		public int m_PosY = 0;
		public int m_Locate = 0;
		public int m_DLocate = 0;
		public int m_DLocate2 = 0;
		public int m_DoneTimeCheck = 0;
		public int m_BaechaType = 0;
		public int m_CouponMoney = 0;
		public int m_RemainSec = -1;	//센터간 지연시간
		public int m_CupontType = 0;	//쿠폰타입(0:설정값기준, 1:차감차감안함, 2:전액제외)
		public int m_CostType = 0;	//0:설정금액, 5:표준금액
		public int m_WaitCost = 0;
		public int m_WayPointCost = 0;
		public int m_nCredit = 0;	//1:신용, 2:현금
		public String m_SMemo = "";
		public String m_DMemo = "";
		public String m_CoName = "";
		public String m_CallWhen = "";
		public String m_CallTime = "";
		public String m_GroupName = "";
		public String m_CallNumCus1 = "";
		public String m_CallNumCus2 = "";
		public String m_CallNumRider = "";
		public String m_CallNumMemo = "";
		public String m_CuName = "";
		public String m_SPre = "";
		public String m_SRemark = "";
		public String m_Remark = "";
		public String m_AccTime = "";
		public boolean m_MyOrder = false;
		public int m_bCaba = 0;
		public int m_DPosX = 0;
		public int m_DPosY = 0;
		public int m_DPosX_Navi = 0;
		public int m_DPosY_Navi = 0;
		public int m_WayPoint = 0;
		public int m_Sum = 0;
		public int m_MileType = 0;
		public int m_MileLack = 0;
	};
	public ObjOrderDetail DataODeatil = new ObjOrderDetail();
	 
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards; nothing in this
	 * class replaces or resets it.
	 */
	public static DataManager getInstance()
	{
		if (mThis == null)
		{
			mThis = new DataManager();
		}
		return mThis;
	}
	
	
	/**
	 * Restores every ObjOrderDetail field to its declared initial value on the existing object, so
	 * code that holds the DataODeatil reference sees the cleared values. A field added to
	 * ObjOrderDetail needs a matching line here.
	 */
	public void onDataODeatilClear() 
	{
		DataODeatil.m_OrderID = 0;

		DataODeatil.m_State = 0;
		DataODeatil.m_CType = 0;
		DataODeatil.m_Cost = 0;
		DataODeatil.m_Receipts = 0;
		DataODeatil.m_PosX = 0;
		DataODeatil.m_PosY = 0;
		DataODeatil.m_Locate = 0;
		DataODeatil.m_DLocate = 0;
		DataODeatil.m_DLocate2 = 0;
		DataODeatil.m_DoneTimeCheck = 0;
		DataODeatil.m_BaechaType = 0;
		DataODeatil.m_CouponMoney = 0;
		// Reset to -1, matching the field's initializer, rather than 0.
		DataODeatil.m_RemainSec = -1;
		DataODeatil.m_CupontType = 0;
		DataODeatil.m_CostType = 0;
		DataODeatil.m_WaitCost = 0;
		DataODeatil.m_WayPointCost = 0;
		DataODeatil.m_nCredit = 0;
		DataODeatil.m_SMemo = "";
		DataODeatil.m_DMemo = "";
		DataODeatil.m_CoName = "";
		DataODeatil.m_CallWhen = "";
		DataODeatil.m_CallTime = "";
		DataODeatil.m_GroupName = "";
		DataODeatil.m_CallNumCus1 = "";
		DataODeatil.m_CallNumCus2 = "";
		DataODeatil.m_CallNumRider = "";
		DataODeatil.m_CallNumMemo = "";
		DataODeatil.m_CuName = "";
		DataODeatil.m_SPre = "";
		DataODeatil.m_SRemark = "";
		DataODeatil.m_Remark = "";
		DataODeatil.m_AccTime = "";
		DataODeatil.m_MyOrder = false;
		DataODeatil.m_bCaba = 0;
		
		DataODeatil.m_DPosX = 0;
		DataODeatil.m_DPosY = 0;		
		DataODeatil.m_CostAdd = 0;
		DataODeatil.m_DPosX_Navi = 0;
		DataODeatil.m_DPosY_Navi = 0;
		DataODeatil.m_WayPoint = 0;
		DataODeatil.m_Sum = 0;
		DataODeatil.m_MileType = 0;
		DataODeatil.m_MileLack = 0;
	}
	
	
	/**
	 * Region names kept apart from m_obj_map_address; that object's setData writes its own depth
	 * fields, not these.
	 */
	public String m_region_1depth_name = "";
	public String m_region_2depth_name = "";
	public String m_region_3depth_name = "";
	
}
