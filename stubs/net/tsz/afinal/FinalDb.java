// Stand-in for afinal's FinalDb (afinal is not served): the members this app calls, on Android's SQLite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for afinal's FinalDb (afinal is not served): the members that the app calls, on
 * Android's SQLite. A bean class is a table of its own name whose columns are its instance fields;
 * an int field "id" is an autoincrement key (0 on save means "generate"), any other "id" is a plain
 * column. save inserts a new row on every call; update writes the non-null fields but id; the where
 * strings are the callers' own SQL. Values are bound as parameters.
 */
public class FinalDb {
	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private SQLiteDatabase db;
	/** The tables made in the open database. */
	private final Set<String> tables = new HashSet<String>();

	/** One instance per database name, reopened when the given context's database file differs. */
	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb finalDb = dbs.get(dbName);
		if (finalDb == null) {
			finalDb = new FinalDb();
			dbs.put(dbName, finalDb);
		}
		String path = context.getDatabasePath(dbName).getPath();
		if (finalDb.db == null || !finalDb.db.isOpen() || !path.equals(finalDb.db.getPath())) {
			if (finalDb.db != null) {
				finalDb.db.close();
			}
			finalDb.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			finalDb.tables.clear();
		}
		return finalDb;
	}

	public void save(Object entity) {
		ContentValues values = values(entity, true);
		Object id = values.get("id");
		if (id instanceof Integer && (Integer) id == 0) {
			values.remove("id");
		}
		table(entity.getClass()).db.insertOrThrow(entity.getClass().getSimpleName(), null, values);
	}

	public void update(Object entity, String strWhere) {
		ContentValues values = values(entity, false);
		values.remove("id");
		if (values.size() > 0) {
			table(entity.getClass()).db.update(entity.getClass().getSimpleName(), values, strWhere, null);
		}
	}

	public void deleteById(Class<?> clazz, Object id) {
		table(clazz).db.delete(clazz.getSimpleName(), "id=?", new String[] { String.valueOf(id) });
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = table(clazz).db.query(clazz.getSimpleName(), null, strWhere, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T item = clazz.newInstance();
				for (Field field : fields(clazz)) {
					int column = cursor.getColumnIndex(field.getName());
					if (column < 0 || cursor.isNull(column)) {
						continue;
					}
					// Only int fields are read back as numbers; every other field is set from the
					// column's text, whereas afinal converts long, boolean, Date and other
					// property types.
					if (field.getType() == int.class) {
						field.setInt(item, cursor.getInt(column));
					} else {
						field.set(item, cursor.getString(column));
					}
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private FinalDb table(Class<?> clazz) {
		if (!tables.add(clazz.getSimpleName())) {
			return this;
		}
		// The table takes the class's simple name here, while afinal by default names it after the
		// full class name with dots turned to underscores, or after its @Table annotation.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + clazz.getSimpleName() + " (");
		String sep = "";
		for (Field field : fields(clazz)) {
			boolean number = field.getType() == int.class;
			sql.append(sep).append(field.getName()).append(number ? " INTEGER" : " TEXT");
			if (number && field.getName().equals("id")) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
			sep = ", ";
		}
		db.execSQL(sql.append(")").toString());
		return this;
	}

	private static ContentValues values(Object entity, boolean withNulls) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				Object value = field.get(entity);
				if (value instanceof Integer) {
					values.put(field.getName(), (Integer) value);
				} else if (value != null) {
					values.put(field.getName(), value.toString());
				} else if (withNulls) {
					values.putNull(field.getName());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
