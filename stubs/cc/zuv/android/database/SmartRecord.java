// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps plain objects in SQLite: a table per class (its simple name), a column per field, keyed by the "id" field.
 */
public class SmartRecord extends SQLiteOpenHelper
{
	private final Set<String> m_tables = new HashSet<String>();

	public SmartRecord(Context context, String dbname)
	{
		super(context, dbname, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** id == 0 inserts and writes the new row id back; otherwise the row with that id is replaced. */
	public synchronized long save(Object o)
	{
		try
		{
			ContentValues cv = new ContentValues();
			Field idf = null;
			for (Field f : fields(o.getClass()))
			{
				String n = f.getName();
				Object v = f.get(o);
				if ("id".equals(n))
				{
					idf = f;
					if (((Number) v).longValue() == 0) continue;
				}
				if (v == null) cv.putNull(n);
				else if (v instanceof Boolean) cv.put(n, (Boolean) v);
				else if (v instanceof Float || v instanceof Double) cv.put(n, ((Number) v).doubleValue());
				else if (v instanceof Number) cv.put(n, ((Number) v).longValue());
				else cv.put(n, (String) v);
			}
			long id = table(o.getClass()).insertWithOnConflict(o.getClass().getSimpleName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			if (idf != null && id != -1) idf.setLong(o, id);
			return id;
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	public synchronized <T> List<T> findAll(Class<T> cls, String orderBy)
	{
		List<T> list = new ArrayList<T>();
		Cursor c = table(cls).query(cls.getSimpleName(), null, null, null, null, null, orderBy);
		try
		{
			List<Field> fs = fields(cls);
			while (c.moveToNext())
			{
				T t = cls.getDeclaredConstructor().newInstance();
				for (Field f : fs)
				{
					int i = c.getColumnIndex(f.getName());
					if (i < 0) continue;
					Class<?> k = f.getType();
					if (k == String.class) f.set(t, c.getString(i));
					else if (k == long.class) f.setLong(t, c.getLong(i));
					else if (k == int.class) f.setInt(t, c.getInt(i));
					else if (k == short.class) f.setShort(t, c.getShort(i));
					else if (k == byte.class) f.setByte(t, (byte) c.getInt(i));
					else if (k == boolean.class) f.setBoolean(t, c.getInt(i) != 0);
					else if (k == float.class) f.setFloat(t, c.getFloat(i));
					else f.setDouble(t, c.getDouble(i));
				}
				list.add(t);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			c.close();
		}
		return list;
	}

	public synchronized void deleteAll(Class<?> cls)
	{
		table(cls).delete(cls.getSimpleName(), null, null);
	}

	private SQLiteDatabase table(Class<?> cls)
	{
		SQLiteDatabase db = getWritableDatabase();
		String name = cls.getSimpleName();
		if (m_tables.add(name))
		{
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(cls))
			{
				if (!"id".equals(f.getName())) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}

	/** The stored fields: non-static, non-transient, of a supported type, from the class and its superclasses. */
	private static List<Field> fields(Class<?> cls)
	{
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> k)
	{
		if (k == long.class || k == int.class || k == short.class || k == byte.class || k == boolean.class) return "INTEGER";
		if (k == float.class || k == double.class) return "REAL";
		return k == String.class ? "TEXT" : null;
	}
}
