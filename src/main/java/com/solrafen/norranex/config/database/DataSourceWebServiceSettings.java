/*
 * Reads a web-service data source's JSON settings into flags for which of the select, add, update
 * and delete commands are configured, an OAuth mode string and, for select only, a map of request
 * parameters keyed by parameter name. ParseFromJson builds and fills a new instance, and the
 * getters then expose what it parsed.
 */
package com.solrafen.norranex.config.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

public class DataSourceWebServiceSettings implements DataSourceActionsProvider
{

	private boolean hasSelectCommand = false;
	private boolean hasAddCommand = false;
	private boolean hasUpdateCommand = false;
	private boolean hasDeleteCommand = false;
	/**
	 * Stays "none" unless the JSON carries a non-null "oAuthMode" value.
	 */
	private String oAuthMode = "none";

	/**
	 * Stays null unless the select entry contains requestParams.params; maps each parameter name
	 * to its WebServiceRequestParam.
	 */
	private HashMap selectRequestParams = null;

	public boolean isHasSelectCommand()
	{
		return hasSelectCommand;
	}

	@Override
    public boolean isHasAddCommand()
	{
		return hasAddCommand;
	}

	@Override
    public boolean isHasUpdateCommand()
	{
		return hasUpdateCommand;
	}

	@Override
    public boolean isHasDeleteCommand()
	{
		return hasDeleteCommand;
	}

	public void setoAuthMode(String oAuthMode)
	{
		this.oAuthMode = oAuthMode;
	}

	public void setHasSelectCommand(boolean hasSelectCommand)
	{
		this.hasSelectCommand = hasSelectCommand;
	}

	public void setHasAddCommand(boolean hasAddCommand)
	{
		this.hasAddCommand = hasAddCommand;
	}

	public void setHasUpdateCommand(boolean hasUpdateCommand)
	{
		this.hasUpdateCommand = hasUpdateCommand;
	}

	public void setHasDeleteCommand(boolean hasDeleteCommand)
	{
		this.hasDeleteCommand = hasDeleteCommand;
	}


	public static DataSourceWebServiceSettings ParseFromJson(JsonObject jsonObject)
	{
		DataSourceWebServiceSettings settings = new DataSourceWebServiceSettings();

		// A key counts as configured when it is present and not JSON null; its content isn't
		// inspected, so even "add": false sets the flag.
		if (jsonObject.get("add") != null && !jsonObject.get("add").isJsonNull())
		{
			settings.setHasAddCommand(true);
		}

		if (jsonObject.get("delete") != null && !jsonObject.get("delete").isJsonNull())
		{
			settings.setHasDeleteCommand(true);
		}

		if (jsonObject.get("select") != null && !jsonObject.get("select").isJsonNull())
		{
			settings.setHasSelectCommand(true);
		}

		if (jsonObject.get("update") != null && !jsonObject.get("update").isJsonNull())
		{
			settings.setHasUpdateCommand(true);
		}

		if (jsonObject.get("oAuthMode") != null && !jsonObject.get("oAuthMode").isJsonNull())
		{
			settings.setoAuthMode(jsonObject.get("oAuthMode").getAsString());
		}

		// Only reached when "select" is non-null, and then it must be a JSON object, because
		// getAsJsonObject throws for any other element type.
		if (settings.hasSelectCommand)
		{
			JsonObject selectObject = jsonObject.get("select").getAsJsonObject();
			if (selectObject.has("requestParams"))
			{
				JsonObject requestParams = selectObject.get("requestParams").getAsJsonObject();
				if (requestParams.has("params"))
				{
					settings.selectRequestParams = new HashMap();
					JsonObject paramsObject = requestParams.get("params").getAsJsonObject();
					// Once "params" exists, it must hold a "param" array, and each element must
					// carry "@name" and "@required".
					JsonArray paramsList = paramsObject.get("param").getAsJsonArray();

					for (int i = 0; i < paramsList.size(); i++)
					{
						JsonObject param = paramsList.get(i).getAsJsonObject();
						WebServiceRequestParam requestParam = new WebServiceRequestParam();
						requestParam.name = param.get("@name").getAsString();
						requestParam.required = param.get("@required").getAsBoolean();
						// A repeated "@name" replaces the earlier entry, so the last one wins.
						settings.selectRequestParams.put(requestParam.name, requestParam);
					}
				}
			}
		}

		return settings;
	}

	public HashMap getSelectRequestParams()
	{
		return selectRequestParams;
	}

	public String getoAuthMode()
	{
		return oAuthMode;
	}

	/**
	 * One select request parameter, holding its name and whether it is required.
	 */
	public static class WebServiceRequestParam
	{
		public String name;
		public boolean required;
	}
}
