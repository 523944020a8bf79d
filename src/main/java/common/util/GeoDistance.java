package common.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Shared helpers: the socket wire format, the position grid, distances, time and display formats.
 *
 * Wire format (AppManager send and Recv methods, SocketClient's 8-byte header): every int is 4 bytes,
 * LITTLE-endian (lowest byte first), and a 1-element int[] is the read/write cursor. Text is EUC-KR;
 * a text ends at its first NUL byte, so fixed-size fields are NUL-padded.
 *
 * Grid: X = (longitude - 125) x 1,000,000 and Y = (latitude - 33) x 1,000,000, as ints (the same
 * formula as AppManager.sendGPSPos).
 */
public class GeoDistance {

	static final String CHARSET = "euc-kr";

	static final double BASE_LONGITUDE = 125;
	static final double BASE_LATITUDE = 33;
	static final double GRID_SCALE = 1000000;

	static final double EARTH_RADIUS = 6371000; // 미터

	// -------------------------------------------------------------------------
	// 패킷 (4바이트 정수, 리틀엔디언)
	// -------------------------------------------------------------------------

	/**
	 * Writes value at offset[0] and moves offset[0] 4 bytes on.
	 */
	public static void writeInt(byte[] buf, int[] offset, int value) {
		int pos = offset[0];
		buf[pos] = (byte) value;
		buf[pos + 1] = (byte) (value >> 8);
		buf[pos + 2] = (byte) (value >> 16);
		buf[pos + 3] = (byte) (value >> 24);
		offset[0] = pos + 4;
	}

	/**
	 * Reads the int at offset[0] and moves offset[0] 4 bytes on.
	 */
	public static int readInt(byte[] buf, int[] offset) {
		int value = readIntAt(buf, offset[0]);
		offset[0] += 4;
		return value;
	}

	/**
	 * Reads the int at pos without a cursor.
	 */
	public static int readIntAt(byte[] buf, int pos) {
		return (buf[pos] & 0xFF)
				| ((buf[pos + 1] & 0xFF) << 8)
				| ((buf[pos + 2] & 0xFF) << 16)
				| ((buf[pos + 3] & 0xFF) << 24);
	}

	/**
	 * The whole buffer as text, up to the first NUL. null gives "".
	 */
	public static String decodeText(byte[] buf) {
		if (buf == null)
			return "";
		return readText(buf, 0, buf.length);
	}

	/**
	 * len bytes from off as text, up to the first NUL. A null buffer, or one shorter than off + len,
	 * gives "".
	 */
	public static String readText(byte[] buf, int off, int len) {
		if (buf == null || len <= 0 || off < 0 || off + len > buf.length)
			return "";

		int end = off;
		while (end < off + len && buf[end] != 0)
			end++;

		try {
			return new String(buf, off, end - off, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Like readText, then sets offset[0] to off + len (callers pass off = offset[0]).
	 */
	public static String readNextText(byte[] buf, int off, int len, int[] offset) {
		String text = readText(buf, off, len);
		offset[0] = off + len;
		return text;
	}

	// -------------------------------------------------------------------------
	// 좌표 (경위도 <-> 그리드)
	// -------------------------------------------------------------------------

	/**
	 * Longitude in degrees to grid X.
	 */
	public static int longitudeToX(double longitude) {
		return (int) ((longitude - BASE_LONGITUDE) * GRID_SCALE);
	}

	/**
	 * Latitude in degrees to grid Y.
	 */
	public static int latitudeToY(double latitude) {
		return (int) ((latitude - BASE_LATITUDE) * GRID_SCALE);
	}

	/**
	 * Grid X to longitude in degrees.
	 */
	public static double toLongitude(int x) {
		return x / GRID_SCALE + BASE_LONGITUDE;
	}

	/**
	 * Grid Y to latitude in degrees.
	 */
	public static double toLatitude(int y) {
		return y / GRID_SCALE + BASE_LATITUDE;
	}

	// -------------------------------------------------------------------------
	// 거리 (미터)
	// -------------------------------------------------------------------------

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees.
	 */
	public static double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * Distance in whole metres between two grid points (X, Y).
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		return (int) distanceMeters(toLongitude(x1), toLatitude(y1), toLongitude(x2), toLatitude(y2));
	}

	/**
	 * Distance in metres between two points given as latitude, longitude.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		return distanceMeters(lon1, lat1, lon2, lat2);
	}

	// -------------------------------------------------------------------------
	// 시간, 표시 형식
	// -------------------------------------------------------------------------

	/**
	 * Current time in seconds since the epoch, the unit of the server's time fields.
	 */
	public static int currentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Thousands separated by commas: 12345 gives "12,345".
	 */
	public static String formatNumber(int value) {
		return String.format(Locale.US, "%,d", value);
	}

	/**
	 * Dashes by the digit count: "01012345678" gives "010-1234-5678", "0212345678" gives
	 * "02-1234-5678", "15881234" gives "1588-1234". Other lengths are returned as given.
	 */
	public static String formatPhoneNumber(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		int len = digits.length();
		int head;

		if (digits.startsWith("02") && (len == 9 || len == 10))
			head = 2;
		else if (len == 10 || len == 11)
			head = 3;
		else if (len == 8)
			return digits.substring(0, 4) + "-" + digits.substring(4);
		else
			return number;

		int tail = len - 4;
		return digits.substring(0, head) + "-" + digits.substring(head, tail) + "-" + digits.substring(tail);
	}

	/**
	 * The phone number as sent in the HTTP parameter _PDANUM: digits only, so it needs no escaping.
	 */
	public static String encodePhoneNumber(String number) {
		return number.replaceAll("[^0-9]", "");
	}
}
