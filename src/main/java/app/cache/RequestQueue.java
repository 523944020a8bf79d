/*
 * Tracks requests by order index and hands out the next one to work on in priority order. addItem
 * and completeItem update the shared table. sortPending copies the pending, unexpired items into a
 * sorted list, and nextId walks that list, so new items reach nextId only after sortPending runs
 * again. expireItems parks pending items until addItem revives them.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RequestQueue
{
	private static RequestQueue instance;

	private Timer timer = null;

	public static RequestQueue getInstance()
	{
		if (instance == null)
			instance = new RequestQueue();
		return instance;
	}

	public RequestQueue()
	{
		timer = new Timer();
		items = new Hashtable<Integer, Item>(1000);
		ordered = new ArrayList<Item>();
	}

	public void addItem(int orderIdx, int order)
	{
		Item i = items.get(orderIdx);
		if (i == null)
		{
			i = new Item();
			i.id = orderIdx;
			i.order = orderIdx;
			i.priority = order;
			i.completed = false;
			i.expired = false;
			items.put(orderIdx, i);
		}
		else if (!i.completed)
		{
			if (i.expired)
			{
				i.expired = false;
				i.priority = order;
			}
		}
	}

	public void markCompleted(int orderIdx)
	{
		Item i = items.get(orderIdx);
		if (i != null)
			i.completed = true;
	}

	public int nextId()
	{
		for (Item i : ordered)
		{
			// The list is a snapshot taken by sortPending, so items completed or expired since
			// then are skipped here rather than removed.
			if (i != null && !i.completed && !i.expired)
			{
				lastId = i.id;
				return lastId;
			}
		}
		return -1;
	}

	public int getLastId()
	{
		return lastId;
	}

	public void expireItems()
	{
		Iterator<Map.Entry<Integer, Item>> it = items.entrySet().iterator();
		while (it.hasNext())
		{
			Item i = it.next().getValue();
			if (i == null)
				it.remove();
			else if (!i.completed && !i.expired)
				i.expired = true;
		}
	}

	public void reschedule(TimerTask task, int delay)
	{
		// Cancelling the old timer discards its queued task, so only the task from the latest call
		// runs.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(task, delay);
	}

	class Item
	{
		public int id = 0;
		public Integer order = 0;
		public Integer priority = 0;
		public boolean completed = false;
		public boolean expired = false;
	}

	private Map<Integer, Item> items;
	private ArrayList<Item> ordered;
	private int lastId = 0;

	public void sortPending()
	{
		ordered.clear();

		Iterator<Map.Entry<Integer, Item>> it = items.entrySet().iterator();
		while (it.hasNext())
		{
			Item i = it.next().getValue();
			if (i != null && !i.completed && !i.expired)
				ordered.add(i);
		}

		// 정렬이 안정적이므로 priority 순, 같은 priority 안에서는 order 순이 된다.
		Collections.sort(ordered, new Comparator<Item>()
		{
			public int compare(Item first, Item second)
			{
				Integer a = first.order;
				Integer b = second.order;
				return a.compareTo(b);
			}
		});

		// For items (order 5, priority 1), (order 3, priority 2) and (order 4, priority 1), the
		// first sort gives 3, 4, 5 and this one gives 4, 5, 3.
		Collections.sort(ordered, new Comparator<Item>()
		{
			public int compare(Item first, Item second)
			{
				Integer a = first.priority;
				Integer b = second.priority;
				return a.compareTo(b);
			}
		});
	}

	public boolean completeItem(int orderIdx)
	{
		Item i = items.get(orderIdx);
		if (i != null)
		{
			i.completed = true;
			// True only if this index is the one nextId last returned.
			return lastId == orderIdx;
		}
		else
		{
			// An unknown index is recorded as completed, so a later addItem for it does nothing.
			i = new Item();
			i.id = orderIdx;
			i.order = orderIdx;
			i.completed = true;
			items.put(orderIdx, i);
			return false;
		}
	}
}
