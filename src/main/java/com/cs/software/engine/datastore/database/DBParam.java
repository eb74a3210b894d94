package com.cs.software.engine.datastore.database;

import com.cs.software.api.DataStoreParamIntf;
import com.cs.software.engine.util.DateUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds access data to database for the framework.
 * It holds the format, name and type of a data value and
 * the data value itself.
 *
 */
public class DBParam implements DataStoreParamIntf  {

  private DateUtil dateUtil;
  
  /**
   * The object form of the data value.
   */
  private Object value;

  /**
   * The list of values of the parameter when used in batch mode.
   */
  private List<Object> valueList;

  /** 
   * The column or name of data element. 
   */
  private String name;

  /** 
   * The format of the field, if defined 
   */
  private Format fieldFormat;

  /** 
   * The order in which the data value is passed to the database. 
   */
  private int position;

  /** 
   * The numeric type of the SQL database (java.sql.Types). 
   */
  private int sqlDataType;

  /** 
   * The data type of the data. 
   */
  private int dataType;
  
  /**
   * The indicator if column is a primary key.
   */
  private boolean primaryKey;

  /**
   * The indicator if column is a identity column
   * (such as an auto-incremented column).
   */
  private boolean identity;

  /**
   * The indicator if column should be used in SQL.
   */
  private boolean use;

  private static final double MIN_ROUNDINGNECESSARY = 0.001;

  private Logger cat = LoggerFactory.getLogger(this.getClass().getName());

 
  /**
   * This is the constructor of the class.
   */
  public DBParam(String aName, int aPosition, int aSqlDataType) {
    // dataType is not set here and stays 0, whereas the other constructor sets -1.
    name = aName;
    position = aPosition;
    sqlDataType = aSqlDataType;
    fieldFormat = null;
    value = null;
    valueList = null;
    primaryKey = false;
    identity = false;
    use = true;
  } 

  /**
   * This is the constructor of the class.
   */
  public DBParam(String aName, int aPosition, int aSqlDataType,
                  boolean aPrimaryKey, boolean anIdentity) {
    name = aName;
    position = aPosition;
    sqlDataType = aSqlDataType;
    fieldFormat = null;
    value = null;
    primaryKey = aPrimaryKey;
    identity = anIdentity;
    use = true;
    dataType = -1;
  } 

  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("{").append("type=").append(dataType)
       .append(", name=").append(name)
       .append(", value=").append(value)
       .append("}");
    return buf.toString();
  } 

  /**
   * Get the dataType of the value being stored.
   * @return the dataType
   */
  public int getDataType() {
    return dataType;
  }

  /**
   * Set the dataType of the value being stored.
   * @param aDataType the dataType to set
   */
  public void setDataType(int aDataType) {
    dataType = aDataType;
  }

  /**
   * Only the column description is copied. The value, batch list and format are not carried over,
   * and use starts as true.
   */
  public DBParam cloneDBParam() {
    DBParam p =  new DBParam(name, position, sqlDataType, primaryKey, identity);
    p.setDataType(dataType);
    return p;
  } 

  public void setPrimaryKey(boolean aKey) {
    primaryKey = aKey;
  }

  public void setIdentity(boolean anIdentity) {
    identity = anIdentity;
  }

  public boolean isUse() {
    return use;
  }

  /**
   * Turning use off also drops any batch values, which returns the parameter to single-value mode.
   */
  public void setUse(boolean anUse) {
    use = anUse;
    if (use == false) {
      valueList = null;
    }
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public boolean isIdentity() {
    return identity;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
      return value;
  } 

  /**
   * Without batch values the row is ignored and every row returns the single value. A row out of
   * range is logged and gives null instead of an exception.
   */
  public Object getValue(int aRow) { 
    try {
      if (valueList == null) {
        return value;
      }
      return valueList.get(aRow);
    } 
    catch (Exception e) {
      // The full stack trace is logged only when debug is on; otherwise only the exception text is
      // logged.
      if (!cat.isDebugEnabled()) {
        cat.warn("Redirecting exception to log file: "+e);
      } else {
        cat.warn("Redirecting exception to log file: ", e);
      }
    }
    return null;
  } 

  /*
   * Return the value formatted with the field format, if one is set,
   * otherwise the value itself.
   */
  public Object getValueStr() {
    // Format.format throws IllegalArgumentException when the value does not suit the format. Here
    // it propagates, whereas the row form below logs it and returns null.
    if (fieldFormat != null) {
      return fieldFormat.format(value);
    }
    return value;
  } 

  /*
   * Return the value formatted with the field format, if one is set,
   * for a specific row (0 based).
   */
  public Object getValueStr(int aRow) {
    try {
      if (valueList == null) {
        if (fieldFormat != null) {
          return fieldFormat.format(value);
        }
        return value;
      }
      if (fieldFormat != null) {
        return fieldFormat.format(valueList.get(aRow));
      }
      return valueList.get(aRow);
    } 
    catch (Exception e) {
      if (!cat.isDebugEnabled()) {
        cat.warn("Redirecting exception to log file: "+e);
      }
      else {
        cat.warn("Redirecting exception to log file: ", e);
      }
    }
    return null;
  } 
   
  public Format getFormat() {
    return fieldFormat;
  } 
   
  public void setFormat(Format aFormat) {
    fieldFormat = aFormat;
  } 
   
  /*
   * Set the object from a string, passing on any exception that
   * may occur during the convert of the string to the object.
   */
  public void setObjectWithHandler(String aValue) 
                          throws Exception {
    // Setting a single value ends batch mode by dropping the list, and it switches use back on.
    value = convertStringToObjectWithHandler(aValue);
    use = true;
    valueList = null;
  } 
   
  public void setObject(String aValue) {
    value = convertStringToObject(aValue);
    use = true;
    valueList = null;
  } 
   
  public void setObject(Object aValue) {
    value = aValue;
    use = true;
    valueList = null;
  } 

  /**
   * Each call appends one row, and the first call starts batch mode. The single value field is
   * left untouched.
   */
  public void setObjectList(String aValue) {
    if (valueList == null){
      valueList = new ArrayList<Object>();
    }
    valueList.add(convertStringToObject(aValue));
    use = true;
  } 
   
  public void setObjectList(Object aValue) {
    if (valueList == null){
      valueList = new ArrayList<Object>();
    }
    valueList.add(aValue);
    use = true;
  } 
  
  public boolean isBatchMode() {
	  return (valueList != null);
  }

  private Object convertStringToObjectWithHandler(String aValue) 
                      throws Exception {
    try {
      if (cat.isDebugEnabled()) {
        StringBuilder buf = new StringBuilder();
        buf.append("name="+name);
        buf.append(", value="+aValue);
        buf.append(", datatype="+sqlDataType);
        if (aValue != null) {
          buf.append(", type="+aValue.getClass().getName());
        }
        cat.debug("convertStringToObject: "+buf.toString());
      }
      // Null and the empty string convert to null for every SQL type.
      if (aValue == null || aValue.length() == 0) {
        return null;
      } 
      Object obj = null; 
      switch (sqlDataType) {
        case java.sql.Types.VARCHAR:
        case java.sql.Types.CHAR:
          obj = aValue;
          break;
        case java.sql.Types.BIT:
          if (aValue.equals("1")) {
            obj = Boolean.TRUE;
          } else if (aValue.equalsIgnoreCase("true")) {
            obj = Boolean.TRUE;
          } else if (aValue.equalsIgnoreCase("Yes")) {
            obj = Boolean.TRUE;
          } else if (aValue.equalsIgnoreCase("Y")) {
            obj = Boolean.TRUE;
          } else if (aValue.equalsIgnoreCase("T")) {
            obj = Boolean.TRUE;
          } else { 
            // Boolean(String) is true only for "true" in any case, which is already caught above,
            // so every other text, including "0", becomes FALSE.
            obj = new Boolean(aValue);
          } 
          break;
        case java.sql.Types.VARBINARY:
          obj = aValue.getBytes();
          break;
        case java.sql.Types.LONGVARCHAR:
          obj = aValue;
          break;
        case java.sql.Types.BIGINT:
          obj = new Long(aValue);
          break;
        case java.sql.Types.DATE:
        case java.sql.Types.TIME:
        case java.sql.Types.TIMESTAMP:
          // The DateUtil is created on the first date conversion and reused by this parameter
          // afterwards.
          if (dateUtil == null){
            dateUtil  = new DateUtil();
          }
          obj = dateUtil.getDate(aValue);
          break;
        case java.sql.Types.INTEGER :
          obj = new Integer(aValue);
          break;
        case java.sql.Types.DECIMAL :
        case java.sql.Types.NUMERIC :
          // Flag values map to 1 or 0. "N", "Y", "t" and "f" match in any case, while "true" and
          // "false" match only in lower case.
          if (aValue.equalsIgnoreCase("N")) {
            obj = new BigDecimal(0);
          } else if (aValue.equalsIgnoreCase("Y")) {
            obj = new BigDecimal(1);
          } else if (aValue.equals("true")) {
            obj = new BigDecimal(1);
          } else if (aValue.equals("false")) {
            obj = new BigDecimal(0);
          } else if (aValue.equalsIgnoreCase("t")) {
            obj = new BigDecimal(1);
          } else if (aValue.equalsIgnoreCase("f")) {
            obj = new BigDecimal(0);
          } else { 
            String bValue = null;
            if (aValue != null) {
              bValue = aValue.trim();
            } 
            BigDecimal objBD = new BigDecimal(bValue);
            // Scale is the count of characters after the first dot, e.g. "12.3400" gives 4. Text
            // without a dot keeps the scale that BigDecimal parsed.
            int pos = bValue.indexOf(".");
            if (pos >= 0) {
              // set with fraction, scale limited to 18 digits
              int scale = bValue.length() - pos - 1;
              if (scale > 18) {
                scale = 18;
                // Values below MIN_ROUNDINGNECESSARY in magnitude are rebuilt from their double
                // form before the scale is set. Larger values keep the exact parsed digits.
                if (objBD.abs().doubleValue() < MIN_ROUNDINGNECESSARY) {
                  objBD = BigDecimal.valueOf(objBD.doubleValue()).
                                     setScale(scale, RoundingMode.HALF_UP);
                } 
                else {
                  // More than 18 fraction digits are reduced to 18 with half-up rounding.
                  objBD = objBD.setScale(scale, RoundingMode.HALF_UP);
                } 
              } 
              else {
                if (objBD.abs().doubleValue() < MIN_ROUNDINGNECESSARY) {
                  objBD = BigDecimal.valueOf(objBD.doubleValue()).setScale(scale, RoundingMode.HALF_UP);
                } 
                else {
                  // No rounding mode is needed here: for a plain decimal the parsed value already
                  // has this scale, e.g. "0.50" stays 0.50 with scale 2.
                  objBD = objBD.setScale(scale);
                } 
              } 
            }
            obj = objBD;
          } 
          break;
        case java.sql.Types.FLOAT:
          obj = new Float(aValue);
          break;
        case java.sql.Types.DOUBLE:
          obj = new Double(aValue);
          break;
        default :
          obj = aValue;
      } 
      return obj;
    }
    catch(Exception e) {
      // Any conversion failure is rethrown with the parameter name, SQL type name and input text.
      // The original exception is not chained.
      throw new Exception("Error converting string to object '"+name+"'"+
           " based upon database target and type: sqlDataType="+
           getDataTypeName(sqlDataType)+
           " string="+aValue);
    }
  } 
   
  /**
   * This is the same conversion, but a failure silently gives null, so bad text cannot be told
   * apart from an empty one.
   */
  private Object convertStringToObject(String aValue) {
    try {
      return convertStringToObjectWithHandler(aValue);
    }
    catch(Exception e) {
    } 
    return null;
  } 
   
  public int getPosition() {
    return position;
  } 
   
  public void setPosition(int aPosition) {
    position = aPosition;
  } 
   
  public int getSqlDataType() {
    return sqlDataType;
  } 
   
  public void setSqlDataType(int aType) {
    sqlDataType = aType;
  } 
   
  private String getDataTypeName(int dataType) {
    switch (dataType) {
      case java.sql.Types.INTEGER:
        return "INTEGER";
      case java.sql.Types.DECIMAL:
        return "DECIMAL";
      case java.sql.Types.VARCHAR:
        return "VARCHAR";
      case java.sql.Types.BIGINT:
        return "BIGINT";
      case java.sql.Types.BIT:
        return "BIT";
      case java.sql.Types.CHAR:
        return "CHAR";
      case java.sql.Types.DATE:
        return "DATE";
      case java.sql.Types.DOUBLE:
        return "DOUBLE";
      case java.sql.Types.FLOAT:
        return "FLOAT";
      case java.sql.Types.LONGVARCHAR:
        return "LONGVARCHAR";
      case java.sql.Types.NUMERIC:
        return "NUMERIC";
      case java.sql.Types.NULL:
        return "NULL";
      case java.sql.Types.TIME:
        return "TIME";
      case java.sql.Types.TIMESTAMP:
        return "TIMESTAMP";
      case java.sql.Types.VARBINARY:
        return "VARBINARY";
      default:
        return "UNKNOWN["+dataType+"]";
    } 
  } 

}
