/*
 * Maps order indexes to an order object and a completed flag, through the one shared instance from
 * getInstance. put always leaves an entry pending and markCompleted flags it, in either order;
 * calling markCompleted first leaves a completed entry that has no order yet.
 */
package app.cache;

import java.util.Hashtable;
import java.util.Map;

import welrolin.manager.DataManager.ObjOrder;

public class OrderCache
{
	private static OrderCache instance;

	public static OrderCache getInstance()
	{
		if (instance == null)
			instance = new OrderCache();
		return instance;
	}

	private Map<Integer, Entry> entries = new Hashtable<Integer, Entry>(5000);

	public void put(int orderIdx, ObjOrder order)
	{
		Entry e = entries.get(orderIdx);

		// A placeholder left by markCompleted is replaced here; an existing order is kept and the
		// new one is ignored, but both branches reset the entry to pending.
		if (e == null || e.order == null)
		{
			e = new Entry();
			e.completed = false;
			e.order = order;

			entries.put(orderIdx, e);
		}
		else
		{
			e.completed = false;
		}
	}

	public void clear()
	{
		entries.clear();
	}

	public boolean isPending(int orderIdx)
	{
		Entry e = entries.get(orderIdx);
		// An index that was never put or marked reads as not pending.
		return e != null ? !e.completed : false;
	}

	public ObjOrder getOrder(int orderIdx)
	{
		Entry e = entries.get(orderIdx);
		if (e != null)
			return e.order;
		else
			return null;
	}

	public void markCompleted(int orderIdx)
	{
		Entry e = entries.get(orderIdx);
		if (e != null)
			e.completed = true;
		else
		{
			// An unknown index gets a completed entry with no order; a later put stores its order.
			e = new Entry();
			e.completed = true;
			e.order = null;

			entries.put(orderIdx, e);
		}
	}

	class Entry
	{
		public boolean completed = false;
		public ObjOrder order = null;
	}

}
