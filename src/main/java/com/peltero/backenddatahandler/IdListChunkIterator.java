/*
 * Splits a PKList of ids into consecutive chunks of at most chunkSize entries for chunked detail
 * requests. Each chunk is built as a new list from the handler's createPKList: 10 ids with a chunk
 * size of 4 give chunks of 4, 4 and 2.
 */
package com.peltero.backenddatahandler;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.PKList;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This supports sending chunked detail requests, as long as
 * the same type of list is being requested
 *
 */
class IdListChunkIterator implements Iterator {
	PKList list;
	ArrayList inputList;
	int chunkSize;
	int pos=0;
	int idlistSize;
	BackendHandler handler;
	
	IdListChunkIterator(PKList list, int chunkSize, BackendHandler handler) {
		this.list = list;
		this.chunkSize = chunkSize;
		this.handler = handler;
		idlistSize = list.size();
		this.inputList = list.toArrayList();
	}
	
	public boolean hasNext() {
		return pos<list.size();
	}
	
	public Object next() {
		PKList result;
		
		if (pos>=list.size()) {
			return null;
		}
		
		int limit = pos + chunkSize;
		if (limit > idlistSize) {
			limit = idlistSize;
		}
		try {
			result = handler.createPKList();
			result.addAll(inputList.subList(pos, limit));
		} catch (PelteRoException pke) {
			// Iterator.next cannot throw a checked exception, so a failure to create the list is
			// rethrown as an IllegalArgumentException.
			throw new IllegalArgumentException(pke.toString());
		}
		// pos moves a full chunkSize even after a short last chunk, so it ends at or past the
		// size. chunkSize must be positive for pos to advance.
		pos = pos + chunkSize;
		return result;
	}
	
	public void remove() {
		throw new UnsupportedOperationException("IdListChunkIterator.remove not supported");
	}
	
}
