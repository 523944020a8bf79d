package welrolin.activity;

/**
 * 예약리스트
 *
 */
public class OrderList extends Base {
}
