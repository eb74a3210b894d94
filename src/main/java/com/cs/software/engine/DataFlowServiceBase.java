package com.cs.software.engine;

import com.cs.software.api.EngineIntf;
import com.cs.software.api.MessageIntf;
import com.cs.software.api.ServicesIntf;

import java.util.List;

/**
 * Base of the data flow services: a service knows the engine it runs in and the worker service
 * that runs it, from which it reads the fields of the message payload.
 */
public abstract class DataFlowServiceBase extends ServiceBase {
	/**
	 * The worker service must itself be a DataFlowServiceBase; any other ServicesIntf fails the
	 * cast in init with a ClassCastException.
	 */
	private static final long serialVersionUID = -2619463209377946210L;

	protected static final Boolean BOOLEAN_TRUE = Boolean.TRUE;

	protected EngineIntf engine;
	protected DataFlowServiceBase workerService;

	public DataFlowServiceBase() {
		super();
	}

	@Override
	public void init(EngineIntf anEngine, ServicesIntf aWorkerService, MessageIntf aMessage) throws Exception {
		super.init(anEngine, aWorkerService, aMessage);
		engine = anEngine;
		workerService = (DataFlowServiceBase) aWorkerService;
	}

	/**
	 * Returns a field of the message's data, by default the message parameter of that name.
	 *
	 * @param aMsg the message
	 * @param aFieldKey the field name
	 * @return Object the field value or null
	 * @throws Exception
	 */
	public Object getFieldDataFromMsg(MessageIntf aMsg, String aFieldKey) throws Exception {
		return aMsg.getParam(aFieldKey);
	}

	/**
	 * Replaces each field of the template, e.g. $F{NAME}, by its value in the message.
	 *
	 * @param aMsg the message holding the values
	 * @param aTemplate the template text
	 * @param aFields the fields found in the template
	 * @return String the template with the values in place
	 */
	public String convertTemplateMessage(MessageIntf aMsg, String aTemplate, List<String> aFields) throws Exception {
		String newDataMessage = aTemplate;
		if (aFields != null) {
			for (String field : aFields) {
				// A field is a two-character marker, a brace, the name and a closing brace, so
				// "$F{NAME}" reads the parameter "NAME". Fields shorter than four characters throw
				// here.
				Object value = aMsg.getParam(field.substring(3, field.length() - 1));
				// replace changes every occurrence of the field, and a missing parameter becomes
				// "" rather than "null".
				newDataMessage = newDataMessage.replace(field, value == null ? "" : value.toString());
			}
		}
		return newDataMessage;
	}
}
