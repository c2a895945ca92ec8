/*
 * Looks up a dictionary entry and returns its explanation as plain text. search picks the
 * English-Chinese or Chinese-English table by the key's first character. selectEngWord then tries
 * several spellings of the key against a SQLite index stored on external storage. The matching
 * row's start and length select a byte range of a data file, read through an EncryptInputStream.
 * xml2Text flattens that XML fragment into lines. All instances share one static database handle:
 * the constructor or openDB must open it first, and closeDB closes it for every instance.
 */
package com.zalrator.dict.utils;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能，对数据库的相关操作
 */
@SuppressLint("DefaultLocale")
public class DBUtil {

    public static final String TAG = "zalrator";
    public static final int ZALRATOR_INT_BYTES = 4;//int类型占有字节数
    
    /**
     * Resolved once when the class loads, so a later change of the external storage directory is
     * not picked up.
     */
    private  static final String DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalrator_dict/";	//数据库路径
    private  static final String DB_FILENAME = DB_PATH + "dictidx.bin";			//数据库名称

    private  static final String DB_YH_TABLENAME = "dictyh";					//英汉表
    private  static final String DB_HY_TABLENAME = "dicthy";					//汉英表

    private  static final String YHEXPL_FILENAME = "yhdata.bin";				//英汉文件名
    private  static final String HYEXPL_FILENAME = "hydata.bin";				//汉英文件名
    
    private final String xmlHead = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><body>";
    private final String xmlFoot = "</body>";

    /**
     * Static, so every DBUtil shares the same connection; closing it through one instance closes
     * it for all.
     */
    public static SQLiteDatabase db;
    
    private Word word;
    
    /**
     * 构造函数，打开数据库
     */
    public DBUtil () {
		
        // Checking existence first stops openOrCreateDatabase from creating an empty database at
        // this path; when the file is missing, db keeps whatever it held before.
        File dbFile = new File(DB_FILENAME);
        if (!dbFile.exists()) {
            debug("File("+DB_FILENAME + ") does not exist！");
            return;
        }

        try {
            // A handle that is already open is reused, so constructing many DBUtil objects opens
            // the file only once.
            if (db == null) {
                db = SQLiteDatabase.openOrCreateDatabase(DB_FILENAME, null);    //打开数据库
            } else if(!db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(DB_FILENAME, null);
            }

        } catch (Exception e) {
            // An open failure is only printed; db then stays null or closed, and selectWord
            // returns null.
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike the constructor, this does not check that the file exists, and open errors propagate
     * to the caller.
     */
    public void openDB() {
        if (db != null) {
            if (!db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(DB_FILENAME, null);    //打开数据库
            }
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(DB_FILENAME, null);    //打开数据库
        }
    }
    
    /**
     * 关闭数据库
     */
    public void closeDB() {
        
        if (db != null) {
            db.close();
            // Clearing the reference lets a later constructor or openDB call reopen the file.
            db = null;
        }
    }

    /**
     * 从数据库查询单词
     */
    public Word selectWord(String tableName, String word_index) {
        Word word = null;
        //单引号转义
        if (word_index.indexOf("'") != -1) {
            // Doubling quotes keeps the value inside the SQL literal, e.g. don't becomes 'don''t'.
            // The table name is concatenated unescaped, so callers pass one of the table
            // constants.
            word_index = word_index.replace("'", "''");
        }
        String sql = "select word_id,word_index,exp_start,exp_length from " + tableName 
                + " where word_index='" + word_index + "'";

        if (db == null) {
            return word;
        }
        
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first matching row is used.
        if (cursor.moveToNext()) {
            int word_id = cursor.getInt(cursor.getColumnIndex("word_id"));
            int exp_start = cursor.getInt(cursor.getColumnIndex("exp_start"));
            int exp_length = cursor.getInt(cursor.getColumnIndex("exp_length"));
            String key = cursor.getString(cursor.getColumnIndex("word_index"));
            word = new Word(word_id, key, exp_start, exp_length);
        }
        cursor.close();
        return word;
    }


    /**
     * 英汉单词查询
     */
    public Word selectEngWord(String tableName, String word_index) {
        
        // Keeps the untouched key for the "." and "-" suffix attempts, because word_index is
        // overwritten when punctuation is stripped.
        final String word_bak = word_index;

        Word word = null;
        String word_query = null;
    
        // Variants are tried in a fixed order and the first exact key match wins. For "Don't" the
        // order is Don't, don't, DON'T, Dont, dont, DONT, Don't., Don't-.
        word_query = word_index;
        word = selectWord(tableName, word_query);
        if (word != null && word_query.equals(word.key)) {
            return word;
        }
        
        word_query = word_index.toLowerCase();
        word = selectWord(tableName, word_query);
        if (word != null && word_query.equals(word.key)) {
            return word;
        }
        
        word_query = word_index.toUpperCase();
        word = selectWord(tableName, word_query);
        if (word != null && word_query.equals(word.key)) {
            return word;
        }
        
        // Removes every character outside ASCII letters and digits. For a Chinese key such as 你好
        // this leaves an empty string, which is still queried.
        word_index = word_index.replaceAll("[^a-zA-Z0-9]", "");
        word_query = word_index;
        word = selectWord(tableName, word_query);
        if (word != null && word_query.equals(word.key)) {
            return word;
        }
        
        word_query = word_index.toLowerCase();
        word = selectWord(tableName, word_query);
        if (word != null && word_query.equals(word.key)) {
            return word;
        }
        
        word_query = word_index.toUpperCase();
        word = selectWord(tableName, word_query);
        if (word != null && word_query.equals(word.key)) {
            return word;
        }
        
        if (!word_bak.endsWith(".")) {
            word_query = word_bak + ".";
            word = selectWord(tableName, word_query);
            if (word != null && word_query.equals(word.key)) {
                return word;
            }
        }
        
        if (!word_bak.endsWith("-")) {
            word_query = word_bak + "-";
            word = selectWord(tableName, word_query);
            if (word != null && word_query.equals(word.key)) {
                return word;
            }
        }
        // Returns whatever the last lookup made produced, which is null when that lookup found no
        // row.
        return word;
    }
    
    /**
     * 读文件
     * offset开始位置
     * length读取长度
     */
    public String readFileExplData(String fileName, long offset, int length) {

        String expl = "";
        File explFile;
        // Returns an empty string when the file is missing or reading fails, so callers always get
        // non-null text.
        explFile = new File(fileName);
        if (!explFile.exists()) {
            debug("File("+fileName + ") does not exist！");
            return expl;
        }

        try (FileInputStream fin = new FileInputStream(fileName);
                EncryptInputStream eis = new EncryptInputStream(fin)) {
            // Reads length bytes starting offset bytes into the stream produced by the wrapper.
            // For example, offset 1200 and length 300 give bytes 1200 to 1499. A negative length
            // throws inside the try and yields an empty string.
            byte buff[] = new byte[length];
            eis.skip(offset);
            eis.read(buff, 0, length);

            expl = EncodingUtils.getString(buff, "UTF-8");		//将其转换成string

        } catch (Exception e) {
            Log.v(TAG,"readfile" + fileName + " error");
        }
        return expl;
    }
    

    /**
     * 根据单词查询id
     */
    public int selectId(String danci, String tablename) {
        // Returns -1 when the word is absent; here the value is bound as a parameter instead of
        // being quoted by hand.
        int id = -1;

        //轮询  选择数据库  单词查询
        String sql = "select word_id from " + tablename + " where word_index=?";
        
        Cursor cursor = db.rawQuery(sql, new String[] {danci});

        if (cursor.moveToNext()) {
            id = cursor.getInt(cursor.getColumnIndex("word_id"));
        }
        cursor.close();

        return id;

    }

    
    /**
     * One index row: the matched key, plus the start offset and byte length of its explanation in
     * the data file.
     */
    private class Word {
        public String key;
        public int start;
        public int length;
        
       public Word (int id, String key, int start, int length) {
           this.key = key;
           this.start = start;
           this.length = length;
        }
    }
    
    /** 
     * 判断字符是否为汉字或中文标点
     */
     private boolean isChinese(char c) {
         // Only the first character of a key is tested by search, so a key starting with a general
         // punctuation mark, such as an em dash, is sent to the Chinese-English table.
         Character.UnicodeBlock ub = Character.UnicodeBlock.of(c); 
         if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
            ||ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS 
            ||ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A 
            ||ub == Character.UnicodeBlock.GENERAL_PUNCTUATION 
            ||ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION 
            ||ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){
             return true; 
         }
         
         return false; 
     }
     
     /**
      * xml数据转为txt
      */
     private String xml2Text(String expl) {
         XmlPullParser parse = Xml.newPullParser();  
         // Wrapping in a body element gives the fragment a single root, so several top-level
         // elements still parse as one document.
         String webData = xmlHead + expl + xmlFoot;
         InputStream inputStream = new ByteArrayInputStream(webData.getBytes());  
         int eventType = 0;
         
         try {  
             parse.setInput(inputStream, "utf-8"); 
             eventType = parse.getEventType();             
         } catch (XmlPullParserException e) {  
             e.printStackTrace();  
             // If the parser cannot be set up, the raw XML is returned unchanged.
             return expl;
         } 

         StringBuilder sb = new StringBuilder();
         String tagName = parse.getName();
         // Nesting depth inside an element whose first attribute is "kj". While it is above zero,
         // events are skipped; nested start tags raise it and end tags lower it.
         int yinbiaoTag = 0;
         String lastTag = "";

         while (XmlPullParser.END_DOCUMENT != eventType) {
            try {                
                eventType = parse.next();
                tagName = parse.getName();
                String cls = "";
                // Reads the first attribute whatever its name. On non-start events the count is
                // not positive, so cls stays empty.
                if (parse.getAttributeCount() > 0) {
                    cls = parse.getAttributeValue(0);
                }
                if (XmlPullParser.START_TAG == eventType) {
                    if (yinbiaoTag > 0) {
                        yinbiaoTag++;
                    }
                    
                    // A start tag with any of these attribute values ends the conversion, dropping
                    // all text after it, even inside a skipped region.
                    if (cls.equals("ce")
                        || cls.equals("de")
                        || cls.equals("ee")
                        || cls.equals("fe")
                        || cls.equals("oe")
                        || cls.equals("ph")
                        || cls.equals("te")) {
                            break;
                    } else if (cls.equals("kj")) {
                        // The kj start tag itself is also skipped. Its matching end tag brings the
                        // depth back to zero and is then handled by the switch below.
                        yinbiaoTag = 1;
                    }
                } else if (XmlPullParser.END_TAG == eventType) {                    
                    if (yinbiaoTag > 0) {
                        yinbiaoTag--;
                    }
                } else if (XmlPullParser.END_DOCUMENT == eventType) {
                    break;
                }

                if (yinbiaoTag > 0) {
                    continue;
                }
                
            } catch(Exception e) {
                // A parse error ends the text where the readable part stopped.
                e.printStackTrace();
                break;
            }
            
            switch (eventType) {
            case XmlPullParser.END_DOCUMENT:
                break;                
                
            case XmlPullParser.START_TAG:
            case XmlPullParser.END_TAG:
                // A newline is added at a div boundary only when the previous event was not a div
                // tag and text has been collected. Text events set lastTag to null, so for
                // <div>a</div><div>b</div> the text is a then b, with one newline between.
                if(tagName.equals("div") 
                   && !tagName.equals(lastTag) 
                   && sb.length() != 0){
                    sb.append('\n');
                }
                lastTag = tagName;
                break;
                
            case XmlPullParser.TEXT:
                String text = parse.getText();
                sb.append(text);
                lastTag = tagName;

            default:
                break;
            }
        }  
        
        String s = sb.toString();
        // Trims leading and trailing newlines and collapses runs, so empty divs leave no blank
        // lines.
        s = s.replaceAll("^\n+", "");
        s = s.replaceAll("\n+$", "");
        s = s.replaceAll("\n+", "\n");
        return s;
     }


    //轮询  选择数据库  单词查询
    public String search(String key) {
            
            String tableName = DB_YH_TABLENAME;					//数据库表
            String explFileName = DB_PATH + YHEXPL_FILENAME;	//数据文件
            String explStr = "";
            // Null or empty keys return an empty string without querying the database.
            if ((key == null) || (key.equals(""))) {
                return explStr;
            }                       
            
            if (isChinese(key.charAt(0))) {
                tableName = DB_HY_TABLENAME;
                explFileName = DB_PATH + HYEXPL_FILENAME;
            }
            // The Chinese table also goes through selectEngWord; case changes have no effect on
            // Chinese characters. The result is kept in the word field.
            word = selectEngWord(tableName, key);
            if (word != null) {
                explStr = readFileExplData(explFileName, word.start, word.length);
                explStr = xml2Text(explStr);
            }
            return explStr;
    }
    
    private void debug(String info) {
    }
}
