package com.cs.software.engine.util;

import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.datastore.DatabaseQuery;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClassCache
 */
public class ClassCache implements Serializable {
	
	
	/**
	 * Constants
	 */
	private static final int DEF_ERROR_CODE = -9119;
	
	/**
	 * Constants
	 */
	private static final long serialVersionUID = -8675742307243526385L;
	
	/**
	 * Logger
	 */
	private static Logger cat = LoggerFactory.getLogger(ClassCache.class.getName());
	
	/**
	 * Class Cache
	 */
	private static Hashtable<String, Class<?>> classHash = null;
	
	/**
	 * 
	 * ClassCache Constructor
	 */
	public ClassCache () {

		// check - if the class hash is not created
		synchronized (ClassCache.class) {
			
			// check - class hash
			if(classHash == null) {
				
				// create class hash
				classHash = new Hashtable<String, Class<?>>(50, (float)0.75);
			}
		}
	}
	
	/**
	 * Clear class cache
	 */
	public synchronized void clear() {

		// clear class hash
		classHash.clear();
	}

	public boolean load() {

		// All done
		return(true);
	}
		
	/**
	 * Insert a class in the class cache.
	 * 
	 * @param aClassName - class name
	 */
	public synchronized void add(String aClassName) {
		
		// get class
		this.getClass(aClassName);
	}
	
	/**
	 * Get class by class name
	 *
	 * @param aClassName - class name
	 *
	 * @return The reference to the <code>Class</code> object,
	 * null if the specified class cannot be found.
	 */
	public Class<?> getClass(String aClassName) {
		
		// declare class
		Class<?> cls = null;
		
		// Only successful loads are cached; an unknown name is logged, returns null and is retried
		// on every later call.
		try {
			
			// get class from class hash
			cls = classHash.get(aClassName);
			
			// check - class is not in the cache
			if(cls == null) {
				
				// update - class
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if (cl == null){
					
					// This is the no-argument Object.getClass(), not the String overload, so it
					// yields ClassCache's own loader.
					cl = this.getClass().getClassLoader();
				}
				// Passing true runs the class's static initialisers on first load.
				cls = Class.forName(aClassName, true, cl);

				// check - class
				if(cls != null) {
					
					// put class in the class hash
					classHash.put(aClassName, cls);
				}
			}
			
		} catch (ClassNotFoundException cnfe) {
			
			// log message
			cat.warn("Invalid Class: " + cnfe.toString());
		}
		return(cls);
	}

	/**
	 * Get specific class method.
	 * 
	 * @param aClassName
	 * @param aMethodName 
	 * @param aParams
	 * 
	 * @return Method
	 */
	public Method getMethod(String aClassName, String aMethodName, Class<?>[] aParams) {
		
		// Finds public methods only, inherited ones included. Null aParams means a no-argument
		// method. Null comes back when the class or the method is missing.
		try {
			
			// check - class from class hash
			Class<?> cls = classHash.get(aClassName);
			
			// check - class is in the cache
			if(cls == null) {
					
				// get class from class cache
				cls = this.getClass(aClassName);
				if(cls == null) {
					return (null);
				}
			}
			
			// return the method of class
			return (cls.getMethod (aMethodName, aParams));
					
		} catch (NoSuchMethodException nsme) {

			// log message
			cat.warn("Method not found for class (" + aClassName
					    + ") " + nsme.toString());
		}
		return (null);
	}
	
	/**
	 * Looks up by the object's runtime class and only for a public no-argument method. When the
	 * invoked method throws, only its message is rethrown; the original type and stack are lost.
	 */
	public Object executeMethod(Object anObject, String aMethodName) throws Exception {
		
		// get method
		String className = anObject.getClass().getName();
		Method method = this.getMethod(className, aMethodName, null);
		if(method == null) {
			throw (new Exception("Method not found: " + aMethodName));
		}
		
		try {

			// invoke method
			Object[] args = null;
			// A null argument array is treated by Method.invoke as no arguments.
			return (method.invoke(anObject, args));
			
		} catch(InvocationTargetException ite) {
			
			// get cause
			Throwable t = ite.getCause();
			if(t != null) {

				// an exception happened within the method called
				throw (new Exception(t.getMessage()));
			}
			
			// invocation error
			throw (new Exception("Exception executing method: " + aMethodName));
		}
	}

	/**
	 * Unlike the overload above, exceptions from invoke, InvocationTargetException included,
	 * propagate unchanged.
	 */
	public Object executeMethod(Method aMethod, Object aClassObject, Object[] anArgs) throws Exception {
		
		// execute method
		return (aMethod.invoke(aClassObject, anArgs));
	}

	/**
	 * Get all the class methods.
	 * 
	 * @param aClassName
	 * 
	 * @return Methods
	 */
	public Method[] getMethods(String aClassName) {

		// get class from class hash
		Class<?> cls = classHash.get(aClassName);
		
		// check - class is in the cache
		if(cls == null) {
			
			// get class from class cache
			cls = this.getClass(aClassName);
			if(cls == null) {
				return (null);
			}
		}
		
		// return the methods of class
		return (cls.getMethods());
	}
		
	/**
	 * Needs an accessible no-argument constructor; any lookup or instantiation failure returns
	 * null.
	 */
	public Object generateObject(String aClassName) {
				
		// get class from class hash
		Class<?> cls = classHash.get(aClassName);
		
		// check - class is in the cache
		if(cls == null) {
				
			// get class from class cache
			cls = this.getClass(aClassName);
			if(cls == null) {
				return (null);
			}
		}
		
		// try to instantiate the class
		try {

			return (cls.newInstance());
			
		} catch (InstantiationException ie) {

			// log exception
			cat.warn("Instantiation Error: " + ie.toString());
			
		} catch (IllegalAccessException iae){

			// log exception
			cat.warn("Illegal Access: " + iae.toString());
		}
		return (null);
	}

	public Object generateObject(String aClassName, Object[] aParams) {
		
		// get class from class hash
		Class<?> cls = classHash.get(aClassName);
		
		// check - class is in the cache
		if(cls == null) {
				
			// get class from class cache
			cls = this.getClass(aClassName);
			if(cls == null) {
				return (null);
			}
		}
		
		// try to instantiate the class
		try {

			// get parameter array
			Class[] paramTypes = this.getParameterTypeArray(aParams);
			
			// Matches on the arguments' exact runtime classes. An Integer argument does not find a
			// constructor declared with int, Number or Object. aParams must not be null.
			Constructor<?> clsConstructor = cls.getConstructor(paramTypes);
			return (clsConstructor.newInstance(aParams));

		} catch (InstantiationException ie) {

			// log exception
			cat.warn("Instantiation Error: " + ie.toString());
			
		} catch (IllegalAccessException iae) {

			// log exception
			cat.warn("Illegal Access: " + iae.toString());
			
		} catch (NoSuchMethodException nsme) {

			// log exception
			cat.warn("Method not found for class (" + aClassName + ") " + nsme.toString());
			
		} catch (InvocationTargetException ite) {

			// log exception
			cat.warn("Invocation Failed for class (" + aClassName + ") " + ite.toString());
		}

		return (null);
	}

	/**
	 * With several matching rows, only the object for the last non-empty class name is returned.
	 * Null comes back when no row matches or instantiation fails. Query errors propagate.
	 */
	public Object ClassCacheJavaExtensions(String aType, Long aJavaExtensionsId, DatabaseQuery aDatabaseAdapter) throws Exception {

		// declare variables
		Object tmpObj =  null;
		String  refName = "ClassCacheJavaExtensions";
		String  sql = "SELECT EXT_CLASSNAME FROM BSS_UTIL_JAVAEXTENSION WHERE EXT_TYPE = ? AND JAVAEXTENSIONID = ?";

		// declare params
		List<Object> params = new ArrayList<Object>();
		params.add(aType);
		params.add(aJavaExtensionsId);
		
		// do query
		aDatabaseAdapter.doQuery(refName, sql, params, false);
		
		// get data
		DataView storage = aDatabaseAdapter.getDataView(refName);
		for(int i = 0; i < storage.getRowCount(); i++) {

			// get class name
			String className = storage.getFieldStr(i, "EXT_CLASSNAME");
			if(className != null && !className.equals("")) {

				// generate object
				tmpObj = this.generateObject(className);
			}
		}
		// Cleared once after the loop, so storage must not be used after this point.
		storage.clearTableData();

		// return object
		return (tmpObj);
	}	

	/**
	 * get parameter type array
	 * 
	 * @param params
	 * 
	 * @return array of class types
	 * 
	 * @throws IllegalArgumentException
	 */
	@SuppressWarnings("unchecked")
	protected Class<?>[] getParameterTypeArray(Object[] params) throws IllegalArgumentException {
		
		// declare variables
		Class[] paramTypes = new Class[params.length];

		// build parameter type array
		for(int i = 0; i < params.length; i++) {
			
			// A null argument leaves a null entry, since it has no class to record.
			paramTypes[i] = (params[i] != null) ? params[i].getClass() : null;
		}
		return (paramTypes);
	}
    
    /**
     * Always -9119; the same value CmdArg uses.
     */
    public int getDefError(){
        return DEF_ERROR_CODE;
    }
}
