/*
 * Holds a select request's paging, sorting, search text, grouping, aggregates, chosen fields and
 * request parameters on top of the inherited where items. getWhereItems merges the stored where
 * items with search-text conditions, wrapping each group in bracket items. equals and hashCode
 * compare the stored fields rather than the merged list. toJson writes either a select or an
 * aggregate operation, depending on the aggregate function.
 */
package com.solrafen.norranex.config.database.query;

import com.google.common.collect.Lists;
import com.solrafen.norranex.config.AdvancedSearchCondition;
import com.solrafen.norranex.config.WhereItem;
import com.solrafen.norranex.config.database.DataField;
import com.solrafen.norranex.config.database.SortOption;
import com.solrafen.norranex.config.database.entity.DsRequestParam;
import com.solrafen.norranex.config.datasource.AggregateFunction;
import com.solrafen.norranex.config.datasource.Aggregates;
import com.solrafen.norranex.config.datasource.DataSourceEnums;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDataQuery extends DataQueryWithWhere {

	public static final int DEFAULT_PAGE_SIZE = 50;

	private static final long serialVersionUID = -8492730139411000931L;

	/**
	 * Row offset of the first result; it is 0 unless set.
	 */
	private int start;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private List<SortOption> sortOptions;
	private String searchText;
	private GroupByClause groupBy;
	private Aggregates aggregates;
	/**
	 * toJson calls getFunctionType on this without a null check, so it has to stay non-null; the
	 * default none() means a plain select.
	 */
	private AggregateFunction aggregateFunction = AggregateFunction.none();
	private AdvancedSearchCondition searchTextCondition;
	private List<DataField> searchTextFields;
	private List<DataField> selectFields;
	private List<DsRequestParam> requestParams = null;
	private boolean allowSelectFromCache = true;

	public SelectDataQuery() {
	}

	/**
	 * List fields are copied into new lists, so adding to or removing from them later does not
	 * affect the source; the list elements themselves, groupBy and aggregates are shared with the
	 * source.
	 */
	public SelectDataQuery(SelectDataQuery copyFrom) {
		super(copyFrom);
		this.start = copyFrom.start;
		this.pageSize = copyFrom.pageSize;
		this.sortOptions = copyFrom.sortOptions != null ? Lists.newArrayList(copyFrom.sortOptions) : null;
		this.searchText = copyFrom.searchText;
		this.searchTextFields = copyFrom.searchTextFields != null ? Lists.newArrayList(copyFrom.searchTextFields) : null;
		this.searchTextCondition = copyFrom.searchTextCondition;
		this.aggregateFunction = copyFrom.aggregateFunction;
		this.pageSize = copyFrom.pageSize;
		this.allowSelectFromCache = copyFrom.allowSelectFromCache;
		this.requestParams = copyFrom.requestParams != null ? Lists.newArrayList(copyFrom.requestParams) : null;
		this.selectFields = copyFrom.selectFields != null ? Lists.newArrayList(copyFrom.selectFields) : null;
		this.groupBy = copyFrom.groupBy;
		this.aggregates = copyFrom.aggregates;
	}

	/**
	 * Negative conditions must hold for every search field, so they use AND: text "x" with
	 * NOT_EQUALS over fields a and b means a != x AND b != x. Any other condition, including null,
	 * uses OR, so a match in any one field is enough.
	 */
	private String getSearchComparatorByCondition(AdvancedSearchCondition condition) {
		if (condition == AdvancedSearchCondition.DOES_NOT_CONTAIN || condition == AdvancedSearchCondition.NOT_EQUALS) {
			return "AND";
		} else {
			return "OR";
		}
	}

	/**
	 * A bracket has no real field, so it carries an empty DataField. Only LEFT_BRACKET or
	 * RIGHT_BRACKET is accepted.
	 */
	public static WhereItem makeBracket(AdvancedSearchCondition bracket, String comparator) {
		if (bracket != AdvancedSearchCondition.LEFT_BRACKET && bracket != AdvancedSearchCondition.RIGHT_BRACKET) {
			throw new IllegalArgumentException("this method supports brackets only");
		}
		WhereItem result = new WhereItem(new DataField());
		result.setCondition(bracket);
		result.setComparator(comparator);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SelectDataQuery)) {
			return false;
		}

		SelectDataQuery that = (SelectDataQuery) o;

		if (getDataSourceId() != that.getDataSourceId()) {
			return false;
		}
		if (pageSize != that.pageSize) {
			return false;
		}
		if (start != that.start) {
			return false;
		}
		if (aggregateFunction != null ? !aggregateFunction.equals(that.aggregateFunction) : that.aggregateFunction != null) {
			return false;
		}
		if (groupBy != null ? !groupBy.equals(that.groupBy) : that.groupBy != null) {
			return false;
		}
		if (aggregates != null ? !aggregates.equals(that.aggregates) : that.aggregates != null) {
			return false;
		}
		if (getParentDataSourceItem() != null ? !getParentDataSourceItem().equals(that.getParentDataSourceItem()) : that.getParentDataSourceItem() != null) {
			return false;
		}
		// getParentWhereItems is used so that the stored items are compared, not the bracketed
		// list built by the getWhereItems override.
		if (getParentWhereItems() != null ? !getParentWhereItems().equals(that.getParentWhereItems()) : that.getParentWhereItems() != null) {
			return false;
		}
		if (searchText != null ? !searchText.equals(that.searchText) : that.searchText != null) return false;
		if (searchTextCondition != that.searchTextCondition) return false;
		if (sortOptions != null ? !sortOptions.equals(that.sortOptions) : that.sortOptions != null) {
			return false;
		}
		if (requestParams != null ? !requestParams.equals(that.requestParams) : that.requestParams != null) {
			return false;
		}
		if (selectFields != null ? !selectFields.equals(that.selectFields) : that.selectFields != null) {
			return false;
		}

		return true;
	}

	public JSONArray formatSortClauses() {
		return DataQueryFormatter.formatSortClause(this);
	}

	public AggregateFunction getAggregateFunction() {
		return aggregateFunction;
	}

	public Aggregates getAggregates() {
		return aggregates;
	}

	public GroupByClause getGroupBy() {
		return groupBy;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Calls the parent's getWhereItems directly, skipping this class's override that adds the
	 * search items.
	 */
	public List<WhereItem> getParentWhereItems() {
		return super.getWhereItems();
	}

	public List<DsRequestParam> getRequestParams() {
		return requestParams;
	}

	public String getSearchText() {
		return searchText;
	}

	public AdvancedSearchCondition getSearchTextCondition() {
		return searchTextCondition;
	}

	public List<DataField> getSearchTextFields() {
		return searchTextFields;
	}

	public List<DataField> getSelectFields() {
		return selectFields;
	}

	public List<SortOption> getSortOptions() {
		return sortOptions;
	}

	public int getStart() {
		return start;
	}

	@Override
	public List<WhereItem> getWhereItems() {
		List<WhereItem> result = new ArrayList<WhereItem>();
		result.addAll(super.getWhereItems());
		// This is recorded before any items are added, so the wrapping below depends only on
		// whether stored where items exist.
		boolean parentWhere = !result.isEmpty();
		// If the text is empty or no search fields are set, the result is just a copy of the
		// stored items.
		if (StringUtils.isNotEmpty(searchText) && searchTextFields != null && !searchTextFields.isEmpty()) {
			if (parentWhere) {
				result.add(0, makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
				result.add(makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
			}

			// searchTextCondition may be null here; in that case the comparator is OR and each
			// search item is given a null condition.
			String searchComparator = getSearchComparatorByCondition(searchTextCondition);
			result.add(makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
			for (DataField searchField : searchTextFields) {
				WhereItem where = new WhereItem(searchField);
				where.setQueryVarValue("single", searchText);
				where.setCondition(searchTextCondition);
				where.setComparator(searchComparator);
				result.add(where);
			}
			result.add(makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));

			if (parentWhere) {
				result.add(0, makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
				result.add(makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal queries get equal hash codes. The
		// seed 31 + id equals 31 * 1 + id.
		int result = 31 + getDataSourceId();
		result = 31 * result + (getParentDataSourceItem() != null ? getParentDataSourceItem().hashCode() : 0);
		result = 31 * result + start;
		result = 31 * result + pageSize;
		result = 31 * result + (getParentWhereItems() != null ? getHashcodeForList(getParentWhereItems()) : 0);
		result = 31 * result + (sortOptions != null ? getHashcodeForList(sortOptions) : 0);
		result = 31 * result + (searchText != null ? searchText.hashCode() : 0);
		result = 31 * result + (searchTextCondition != null ? searchTextCondition.hashCode() : 0);
		result = 31 * result + (aggregateFunction != null ? aggregateFunction.hashCode() : 0);
		result = 31 * result + (groupBy != null ? groupBy.hashCode() : 0);
		result = 31 * result + (aggregates != null ? aggregates.hashCode() : 0);
		result = 31 * result + (getRequestParams() != null ? getHashcodeForList(getRequestParams()) : 0);
		result = 31 * result + (getSelectFields() != null ? getHashcodeForList(getSelectFields()) : 0);
		return result;
	}

	// combines element hash codes in iteration order
	private static int getHashcodeForList(List<?> list) {
		int hash = 1;
		Iterator<?> iterator = list.iterator();
		while (iterator.hasNext()) {
			hash = hash * 31 + iterator.next().hashCode();
		}
		return hash;
	}

	/**
	 * True by default. It plays no part in equals, hashCode or toJson.
	 */
	public boolean isAllowSelectFromCache() {
		return allowSelectFromCache;
	}

	public void setAggregateFunction(AggregateFunction aggregateFunction) {
		this.aggregateFunction = aggregateFunction;
	}

	public void setAggregates(Aggregates aggregates) {
		this.aggregates = aggregates;
	}

	public void setAllowSelectFromCache(boolean allowSelectFromCache) {
		this.allowSelectFromCache = allowSelectFromCache;
	}

	public void setGroupBy(GroupByClause groupBy) {
		this.groupBy = groupBy;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setRequestParams(List<DsRequestParam> requestParams) {
		this.requestParams = requestParams;
	}

	/**
	 * Sets the text, fields and condition together and returns this for chaining. The one-argument
	 * overload changes only the text, so search items appear only once fields have been set here.
	 */
	public SelectDataQuery setSearchText(String searchQuery, List<DataField> searchTextFields, AdvancedSearchCondition searchTextCondition) {
		this.searchText = searchQuery;
		this.searchTextFields = searchTextFields;
		this.searchTextCondition = searchTextCondition;
		return this;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public void setSelectFields(List<DataField> selectFields) {
		this.selectFields = selectFields;
	}

	public void setSortOptions(List<SortOption> sortOptions) {
		this.sortOptions = sortOptions;
	}

	public void setStart(int start) {
		this.start = start;
	}

	@Override
	protected void toJson(JSONObject json) throws JSONException {
		super.toJson(json);
		if (getAggregateFunction().getFunctionType() == DataSourceEnums.AggregateFunctionType.NONE) {
			json.put("operation", "select");
		} else {
			json.put("operation", "aggregate");
			json.put("function", getAggregateFunction().toString());
		}
		json.put("start", getStart());
		json.put("pageSize", getPageSize());
		// orderBy is stored as a string holding a JSON object of the form {"orderBy": [...]}, not
		// as a nested object.
		if (sortOptions != null && !sortOptions.isEmpty()) {
			JSONObject sortJson = new JSONObject();
			sortJson.put("orderBy", DataQueryFormatter.formatSortClause(this));
			json.put("orderBy", sortJson.toString());
		}
		if (requestParams != null && !requestParams.isEmpty()) {
			JSONObject paramsJson = new JSONObject();
			for (DsRequestParam param : requestParams) {
				// JSONObject.put replaces existing keys, so if two params share a name, the later
				// one wins.
				paramsJson.put(param.getName(), param.getValue());
			}
			json.put("requestParams", paramsJson);
		}
		if (selectFields != null && !selectFields.isEmpty()) {
			JSONArray fieldsList = new JSONArray();
			for (DataField field : selectFields) {
				fieldsList.put(field.getId());
			}
			// The chosen field ids end up nested as {"fields": {"fields": [id, ...]}} in the
			// output.
			JSONObject filedsJson = new JSONObject();
			filedsJson.put("fields", fieldsList);
			json.put("fields", filedsJson);
		}
		// groupBy and aggregations keys are written only when they are set.
		if (groupBy != null) {
			json.put("groupBy", groupBy.toJsonGroupBy());
		}
		if (aggregates != null) {
			json.put("aggregations", aggregates.toJsonAggregateFunctions());
		}
	}

	@Override
	public String toString() {
		return "SelectDataQuery{" +
				"start=" + start +
				", pageSize=" + pageSize +
				", sortOptions=" + sortOptions +
				", searchText='" + searchText + '\'' +
				", groupBy=" + groupBy +
				", aggregates=" + aggregates +
				", aggregateFunction=" + aggregateFunction +
				", searchTextCondition=" + searchTextCondition +
				", searchTextFields=" + searchTextFields +
				", selectFields=" + selectFields +
				", requestParams=" + requestParams +
				", allowSelectFromCache=" + allowSelectFromCache +
				"} " + super.toString();
	}
}
