/*
 * Reads area and flat lookup data from a SQLite database through raw queries and turns each row
 * into an Area or OneLevel model. Every method owns its cursor and closes it in finally. On any
 * exception the method prints it and returns whatever it has gathered: an empty or partial list or
 * map, null, or a count of 0. For every area whose parentid is nonzero, the area methods build an
 * absolute name "Parent-Child" through getAreaByID, which itself recurses up the parent chain, so
 * one row can cost one query per ancestor.
 */
package com.lanvinex.gztwoa.data_stroage.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melneza.model.Area;
import com.melneza.model.OneLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 资源数据库 数据库类
 */
public class AssetsDatabaseController {
    public static final String DB_NAME = "gzoa.db"; // 资源数据库
    public static final String TABLE_NAME_DEGREE = "dztyz_category_degree"; // 学历列表表
    public static final String TABLE_NAME_NATION = "dztyz_category_national"; // 民族列表表
    public static final String TABLE_NAME_AREA = "dztyz_category_area"; // 地区列表表


    /**
     * 获取指定父ID的地区列表
     * @param parentid 父级id
     */
    public static List<Area> getAreas(SQLiteDatabase db, int parentid) {
        List<Area> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows with id 3823 or greater are excluded from the result.
            String sql = String.format("select * from '%s' where parentid=? and id<3823;",
                    TABLE_NAME_AREA);
            cursor = db.rawQuery(sql,
                    new String[]{String.valueOf(parentid)});
            while (cursor.moveToNext()) {
                Area entity = new Area();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setTopid(cursor.getInt(cursor.getColumnIndex("topid")));
                entity.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                // One count query per returned row; a childCount of 0 means no row in the table
                // names this area as its parent.
                entity.setChildCount(getAreaChildCount(db,entity.getId()));
                if(entity.getParentid()!=0){
                    // The query already fixed the row's parentid to the argument, so the parent is
                    // looked up by parentid; e.g. parent "A" and child "B" give "A-B".
                    entity.setAbsName(getAreaByID(db,parentid).getName()+"-"+entity.getName());
                }
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 通过IDS返回地区对象列表
     * @param ids id列表
     */    
    public static Map<Integer,Area> getAreasByIDs(SQLiteDatabase db, String ids) {
        Map<Integer, Area> areas = new HashMap<>();
        Cursor cursor = null;
        try {
            // 每个id作为绑定参数传入，避免拼接SQL
            String[] idArray = ids == null ? new String[0] : ids.split(",");
            StringBuilder placeholders = new StringBuilder();
            // Trims each id and adds one "?" per id, e.g. "3, 7,9" binds {"3","7","9"} into "in
            // (?,?,?)"; a null ids gives an empty in list.
            for (int i = 0; i < idArray.length; i++) {
                idArray[i] = idArray[i].trim();
                placeholders.append(i == 0 ? "?" : ",?");
            }
            String sql = String.format("select * from '%s' where id in ("+placeholders+");",
                    TABLE_NAME_AREA);
            cursor = db.rawQuery(sql,idArray);
            while (cursor.moveToNext()) {
                Area entity = new Area();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setTopid(cursor.getInt(cursor.getColumnIndex("topid")));
                entity.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                if(entity.getParentid()!=0){
                    entity.setAbsName(getAreaByID(db,entity.getParentid()).getName()+"-"+entity.getName());
                }
                // Keyed by id, so a duplicated input id yields one entry, and an id with no
                // matching row is simply absent.
                areas.put(entity.getId(),entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return areas;
    }

    /**
     * 获取指定ID的地区
     * @param id id
     */
    public static Area getAreaByID(SQLiteDatabase db, int id) {
        List<Area> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = String.format("select * from '%s' where id=?;",
                    TABLE_NAME_AREA);
            cursor = db.rawQuery(sql,
                    new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                Area entity = new Area();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setTopid(cursor.getInt(cursor.getColumnIndex("topid")));
                entity.setParentid(cursor.getInt(cursor.getColumnIndex("parentid")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                // Recursion stops at a row whose parentid is 0. absName holds only the immediate
                // parent's name, not the whole chain.
                if(entity.getParentid()!=0){
                    entity.setAbsName(getAreaByID(db,entity.getParentid()).getName()+"-"+entity.getName());
                }
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns null when no row has this id. If this happens inside getAreas or getAreasByIDs,
        // the getName call on the result throws and ends their loop, leaving the rows collected so
        // far.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 获取对应表的一级列表
     */
    public static List<OneLevel> getOneLevelList(SQLiteDatabase db, String tableName) {
        List<OneLevel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // SQLite cannot bind identifiers, so tableName goes straight into the SQL text; the
            // table must provide id, name, order and isdeleted columns.
            String sql = String.format("select * from '%s';", tableName);
            cursor = db.rawQuery(sql,null);
            while (cursor.moveToNext()) {
                OneLevel entity = new OneLevel();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                entity.setName(cursor.getString(cursor.getColumnIndex("name")));
                entity.setOrder(cursor.getInt(cursor.getColumnIndex("order")));
                entity.setIsDeleted(cursor.getInt(cursor.getColumnIndex("isdeleted")));
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
    
    /**
     * 获取指定ID的子地区个数
     * @param parentid 父级ID
     */
    public static int getAreaChildCount(SQLiteDatabase db, int parentid) {
        int nCount = 0;
        Cursor cursor = null;
        try {
            String sql = String.format("select count(*) FROM '%s' where parentId=?;",
                    TABLE_NAME_AREA);
            // Column names in SQLite are case-insensitive, so parentId here matches the parentid
            // column used elsewhere.
            cursor = db.rawQuery(sql,new String[]{String.valueOf(parentid)});
            while (cursor.moveToNext()) {
                // The column is labelled by its expression, "count(*)". The query returns one row,
                // so 0 remains only if the query fails.
                nCount = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return nCount;
    }




}
