package com.solrafen.norranex.config.database;

import com.google.gson.reflect.TypeToken;
import com.solrafen.norranex.config.values.SPhotoSetValue;

import java.util.ArrayList;

/**
 * Gson type token for a list of SPhotoSetValue.PhotoItem.
 */
class PhotoItemListType extends TypeToken<ArrayList<SPhotoSetValue.PhotoItem>> {
}
