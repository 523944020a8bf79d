package common.util;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills an object's public fields from a JSON object: each key sets the field of the same name,
 * read as the field's type (int, long, double, Double, boolean or String). Keys with no such field,
 * and fields of other types, are left alone.
 */
public class JsonFields {

	public static void fill(JSONObject json, Object item) throws JSONException {
		for (Field field : item.getClass().getFields()) {
			String name = field.getName();
			if (!json.has(name))
				continue;

			Class<?> type = field.getType();
			try {
				if (type == int.class)
					field.setInt(item, json.getInt(name));
				else if (type == long.class)
					field.setLong(item, json.getLong(name));
				else if (type == double.class)
					field.setDouble(item, json.getDouble(name));
				else if (type == Double.class)
					field.set(item, Double.valueOf(json.getDouble(name)));
				else if (type == boolean.class)
					field.setBoolean(item, json.getBoolean(name));
				else if (type == String.class)
					field.set(item, json.getString(name));
			} catch (IllegalAccessException e) {
				throw new JSONException(name + ": " + e.getMessage());
			}
		}
	}
}
