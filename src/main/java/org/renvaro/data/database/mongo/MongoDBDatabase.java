/*
 * Stores each record as one document of a MongoDB collection, with its id text in "_id" and its
 * values beside it at the top level. The table name passed to the base class is the collection's
 * name.
 */
package org.renvaro.data.database.mongo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.ReplaceOptions;
import org.bson.Document;
import org.renvaro.constants.base.Keyed;
import org.renvaro.data.database.KeyedDatabase;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;

/**
 * Keeps the objects in a MongoDB collection, a document each under its id ({@code _id}).
 */
public class MongoDBDatabase<K, T extends Keyed<K>> extends KeyedDatabase<K, T> {
    private static final String ID = "_id";
    private final MongoCollection<Document> collection;

    public MongoDBDatabase(MongoCollection<Document> collection, KeyedDataHandler<K, T> handler) {
        super(collection.getNamespace().getCollectionName(), handler);
        this.collection = collection;
    }

    @Override
    protected Map<String, Object> read(String id) {
        Document document = collection.find(Filters.eq(ID, id)).first();
        if (document == null) return null;
        // The id is removed so the returned record holds only what write put in.
        document.remove(ID);
        return document;
    }

    @Override
    protected void write(String id, Map<String, Object> record) {
        Document document = new Document(ID, id);
        document.putAll(record);
        // Upsert inserts the document when none has this id; otherwise the whole document is
        // replaced, so keys missing from the record are dropped.
        collection.replaceOne(Filters.eq(ID, id), document, new ReplaceOptions().upsert(true));
    }

    @Override
    protected void remove(String id) {
        collection.deleteOne(Filters.eq(ID, id));
    }

    @Override
    protected boolean has(String id) {
        return collection.countDocuments(Filters.eq(ID, id)) != 0;
    }

    @Override
    protected Collection<String> ids() {
        List<String> ids = new ArrayList<>();
        // Only "_id" is fetched, and getString expects ids stored as strings, which is how write
        // stores them.
        for (Document document : collection.find().projection(Projections.include(ID))) ids.add(document.getString(ID));
        return ids;
    }

    @Override
    protected int countRecords() {
        return (int) collection.countDocuments();
    }

}
