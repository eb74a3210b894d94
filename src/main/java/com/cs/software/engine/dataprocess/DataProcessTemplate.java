/*
 * Holds one data-flow template: named blocks under a single root block, template variables, SQL
 * entries, value-mapping tables and input/output settings. It can write itself to a file as
 * indented JSON through Jackson. Accessors marked @JsonIgnore are left out of that JSON. Blocks
 * enter only through addBlock, directly or via setBlockList. The blocks map serves lookups by
 * name, and blocksList keeps add order for header alias resolution and occurrence numbering. A
 * child block's parent must be added before the child.
 */
package com.cs.software.engine.dataprocess;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataProcessTemplate implements DataProcessTemplateIntf{
	
	private static final int DEF_ERROR_CODE = -9119;
	private Map<String, DataProcessSql> sqlMap;
	/**
	 * Filled together with variableList in setBlockVariables; a later variable with the same name
	 * replaces the map entry, but both stay in the list.
	 */
	private Map<String, DataProcessField> variableMap;
	private List<DataProcessField> variableList; 
	/**
	 * Every block in the order added, including repeated occurrences of one name.
	 */
	private List<DataProcessBlock> blocksList; 
	/**
	 * Keyed by block name, or by name plus occurrence for repeats of a name already present.
	 */
	private Map<String, DataProcessBlock> blocks;
	/**
	 * Map name to a from-value/to-value table; a "default" key in a table is the fallback used by
	 * getMapValue.
	 */
	protected Map<String, Map<String, String>> mappingTable = new HashMap<String, Map<String, String>>();
	private Map<String, DataProcessSql> mapSql;
	protected Set<String> mapLoaded;
	private Map<String, String> templateMap;
	private String outputFileName;
	private String inputDateFormat;
	private String inputFileType;
	private String dataFlowName;
	/**
	 * Name of the first block ever added.
	 */
	private String rootBlock;
	private boolean newTemplate;
	
	private static final long serialVersionUID = 1L;
	
	public DataProcessTemplate(){
		sqlMap = new HashMap<String, DataProcessSql>();
		mapLoaded = new HashSet<String>();
		mapSql = new HashMap<String, DataProcessSql>();
		variableMap = new HashMap<String, DataProcessField>();
		variableList = new ArrayList<DataProcessField>();
		blocks = new HashMap<String, DataProcessBlock>();
		blocksList = new ArrayList<DataProcessBlock>();
	}
	
	/**
	 * Runs alias resolution over the template variables first, then over each block's fields in
	 * add order, changing the caller's header map in place.
	 */
	public void setHeadersToFile(Map<String, Integer> aFileHeader){
		setHeadersFields(aFileHeader,variableList);
		int count = blocksList.size();
		for (int i = 0;i<count;i++){
			DataProcessBlock block = blocksList.get(i);
			setHeadersFields(aFileHeader,block.getFields());
		}
	}
	
	/**
	 * Header keys must be upper case, since each alias is looked up upper-cased. Aliases are tried
	 * in order and the first hit ends the search. For example, aliases {"Amount","AMT"} against
	 * header {"AMT":3} add "AMOUNT":3, so the field can be found by its first alias.
	 */
	public void setHeadersFields(Map<String, Integer> aFileHeader, List<DataProcessField> aFields){
		if(aFields == null)
			return;
		int fieldCount = aFields.size();
		for(int x = 0; x < fieldCount;x++){
			DataProcessField field = aFields.get(x);
			String[] tmpList = field.getAliasName();
			if(tmpList != null){
				for(int z = 0;z<tmpList.length;z++){
					String tmpUpper = tmpList[z].toUpperCase();
					Integer pos = aFileHeader.get(tmpUpper);
					if(pos != null){
						// A hit on the first alias needs no extra entry.
						if(z>0)
							aFileHeader.put(tmpList[0].toUpperCase(),pos);
						break;
					}
				}
			}
		}
	}
	
	public boolean isNewTemplate() {
		return newTemplate;
	}

	public void setNewTemplate(boolean aFlag) {
		this.newTemplate = aFlag;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String aFileName) {
		this.outputFileName = aFileName;
	}

	public String getInputFileType() {
		return inputFileType;
	}

	public void setInputFileType(String aFileType) {
		this.inputFileType = aFileType;
	}

	public Map<String, String> getTemplateMap() {
		return templateMap;
	}

	public void setTemplateMap(Map<String, String> templateMap) {
		this.templateMap = templateMap;
	}

	@Override
	@JsonIgnore
	public DataProcessSql getSql(String aSqlTag) {
		return sqlMap.get(aSqlTag);
	}

	@JsonIgnore
	public Map<String, DataProcessSql> getDataProcessSql() {
		return sqlMap;
	}
	
	@Override
	@JsonIgnore
	public DataProcessField getVariable(String aTag) {
		return variableMap.get(aTag);
	}
	
	@Override
	public void addBlock(DataProcessBlock aBlock) throws Exception{
		String name = aBlock.getName();
		String parent = aBlock.getParent();
		// The first block becomes root whatever its parent value is.
		if(blocks.size() == 0)
			rootBlock = name;
		// Parentless blocks are not attached to any parent. putIfAbsent stores only the first one
		// under the root name, so the lookup below then finds it and it is also stored under its
		// name plus occurrence.
		if(parent == null || parent.equals("")){
			parent = rootBlock;
			blocks.putIfAbsent(parent,aBlock);
		}else{
			DataProcessBlock parentBlock = blocks.get(parent);
			// An unknown parent throws before the block is recorded anywhere, so parents must be
			// added first.
			if (parentBlock == null)
				throw new Exception("Missing parent block: " + parent);
			parentBlock.addBlock(aBlock);
		}
		
		DataProcessBlock tmp = blocks.get(name);
		// For a repeated name, "LINE" with occurrence "2" is stored as "LINE2", and the plain name
		// keeps the earlier block.
		if(tmp != null){
			//Occurrence 1+ of the block.
			String occ = aBlock.getOccurrence();
			blocks.put(name + occ, aBlock);
		}else
			blocks.put(name,aBlock);
		
		blocksList.add(aBlock);
		
	}
	
	@JsonIgnore
	public String getNextOccurance(String aBlockName){
		int occ = 0;
		for(int i = 0; i < blocksList.size();i++)
		{
			DataProcessBlock tmp = blocksList.get(i);
			String name = tmp.getName();
			if(name.equals(aBlockName)){
				String tmpOcc = tmp.getOccurrence();
				if(tmpOcc != null && !tmpOcc.equals("")){
					Integer tmpI = new Integer(tmpOcc);
					if(tmpI > occ)
						occ = tmpI;
				}
			}
		}
		occ++;
		
		return new Integer(occ).toString();
	}
	
	@Override
	@JsonIgnore
	public DataProcessBlock getRootBlock(){
		// Null until a block has been added.
		return blocks.get(rootBlock);
	}
	
	@Override
	@JsonIgnore
	public DataProcessBlock getBlock(String aBlockName){
		return blocks.get(aBlockName);
	}
	
	@Override
	public boolean isMapLoaded(String aMapString){
		return mapLoaded.contains(aMapString);
	}
	
	@Override
	public void setMapLoaded(String aMapString){
		mapLoaded.add(aMapString);
	}
	
	@Override
	@JsonIgnore
	public DataProcessSql getMapSql(String aMapString) {
		return mapSql.get(aMapString);
	}
	
	@Override
	@JsonIgnore
	public String getMapValue(String aName, String aFromValue){
		Map<String, String> data = mappingTable.get(aName);
		if(data == null)
			return aFromValue;
		String tmp = data.get(aFromValue);
		if(tmp == null){
			tmp = data.get("default");
			if(tmp == null)
				return aFromValue;
		}
		
		
		return tmp;
	}
	
	@Override
	public void setMap(String aName,String aFromValue, String aToValue){
		// The inner table is created on first use, and a repeated from-value replaces the earlier
		// to-value.
		Map<String, String> data = mappingTable.get(aName);
		if(data == null){
			data = new HashMap<String, String>();
			mappingTable.put(aName,data);
		}
		data.put(aFromValue, aToValue);
	}
	
	@Override
	public String getInputDateFormat() {
		return inputDateFormat;
	}

	public void setInputDateFormat(String aDateFormat) {
		this.inputDateFormat = aDateFormat;
	}

	@Override
	public void saveTemplate(String aFileName) throws Exception{
		FileWriter fileWriter = null;
		BufferedWriter writer = null;
	
		fileWriter = new FileWriter(aFileName);
		writer = new BufferedWriter(fileWriter);
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		objectMapper.writeValue(writer, this);
		if (writer != null) {
	        writer.close();
	    }
	    if (fileWriter != null) {
	    	fileWriter.close();
	    }
	}

	@Override
	public List<DataProcessBlock> getBlockList() throws Exception{
		return blocksList;
	}

	@Override
	public void setBlockList(List<DataProcessBlock> aBlockList)
			throws Exception {
		// Adds to any blocks already present; each goes through addBlock, so a parent must come
		// before its children in the list.
		for(int i = 0; i < aBlockList.size(); i++) {
			DataProcessBlock tmpBlock = aBlockList.get(i);
			this.addBlock(tmpBlock);
		}
	}

	@Override
	public Map<String, Map<String, String>> getBlockMappingTable()
			throws Exception {
		return mappingTable;
	}

	@Override
	public void setBlockMappingTable(
			Map<String, Map<String, String>> aMappingTable) throws Exception {
		// The old table is emptied before being replaced, so anyone still holding it sees an empty
		// map.
		if(mappingTable != null)
			mappingTable.clear();
		mappingTable = aMappingTable;
	}

	@Override
	public List<DataProcessField> getBlockVariables() throws Exception {
		return variableList;
	}

	@Override
	public void setBlockVariables(List<DataProcessField> aBlockList)
			throws Exception {
		// Appends to the existing variables rather than replacing them.
		for(int i = 0; i < aBlockList.size(); i++){
			DataProcessField field = aBlockList.get(i);
			variableMap.put(field.getName(),field);
			variableList.add(field);
		}
	}

	@Override
	public List<DataProcessSql> getBlockSql() throws Exception {
		// Builds a new list of the SQL entries in HashMap iteration order, which is unspecified.
		List<DataProcessSql> tmpList = new ArrayList<DataProcessSql>();
		Set<String> keys = sqlMap.keySet();
		Iterator<String> it = keys.iterator();
		while(it.hasNext()){	
			String key = it.next();
			DataProcessSql tmpSql = sqlMap.get(key);
			tmpList.add(tmpSql);
		}
		
		return tmpList;	
	}

	@Override
	public void setBlockSql(List<DataProcessSql> aBlockList) throws Exception {
		
	}

	@Override
	public String getDataFlowName() {
		return dataFlowName;
	}

	@Override
	public void setDataFlowName(String aName) {
		dataFlowName = aName;
	}

	@JsonIgnore
	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}
