/*
 * Static lookups over the relationships stored on DataSource objects: selecting those a source is
 * parent of, and finding a relationship that links two distinct sources, either by id through the
 * global app config or by object.
 */
package com.solrafen.norranex.config.database.relationship;

import com.solrafen.norranex.common.GlobalApplication;
import com.solrafen.norranex.config.Config;
import com.solrafen.norranex.config.database.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class RelationshipUtils {

	/**
	 * A null source gives an immutable empty list. Otherwise it returns a new list, in list order,
	 * of the source's relationships whose parent id equals the source's own id.
	 */
	public static List getChildRelationships(DataSource d) {
		if (d == null) {
			return Collections.emptyList();
		}

		List list = new ArrayList();
		List relationships = d.getRelationships();
		for (Iterator iterator = relationships.iterator(); iterator.hasNext();) {
			Relationship r = (Relationship) iterator.next();

			if (r.getParentDataSourceId() != d.getId()) {
				continue;
			}

			list.add(r);
		}

		return list;
	}

	public static Relationship getCommonRelationship(int dsId1, int dsId2) {
		// Equal ids return null before the config is consulted.
		if (dsId1 == dsId2) {
			return null;
		}

		Config config = GlobalApplication.getInstance().getAppConfig();
		DataSource source1 = config.getDataSourceById(dsId1);
		DataSource source2 = config.getDataSourceById(dsId2);
		return getCommonRelationship(source1, source2);
	}

	public static Relationship getCommonRelationship(DataSource ds1,
			DataSource ds2) {
		if ((ds1 == null) || (ds2 == null)) {
			return null;
		}
		if (ds1.getId() == ds2.getId()) {
			return null;
		}

		// Only ds1's list is searched, and the first relationship whose parent is ds2 is returned.
		// For example, ds1 with id 5 holding a relationship with parent id 7 matches ds2 with id
		// 7.
		List relationships = ds1.getRelationships();
		for (Iterator iterator = relationships.iterator(); iterator.hasNext();) {
			Relationship relationship = (Relationship) iterator.next();
			int parentDataSourceId = relationship.getParentDataSourceId();
			if (ds2.getId() == parentDataSourceId) {
				return relationship;
			}
		}

		return null;
	}
}
