package com.fenmeto.everymail.journal.domain;

import com.fenmeto.util.EmptyUtil;

import java.io.Serializable;
import java.util.Collection;

/**
 * Base class for domain objects.
 */
public abstract class DomainObject implements Serializable {

	/**
	 * A null id marks an object that has not been saved. isNew, equals and hashCode all rely on
	 * this.
	 */
	private Serializable id;

	public Serializable getId() {
		return id;
	}

	public void setId(Serializable id) {
		this.id = id;
	}

	/**
	 * This method is used to determine if this object is new or not based on it's id value.
	 * 
	 * @return boolean flag indicating whether or not this object is new (not saved to the database)
	 */
	public boolean isNew() {
		if (getId() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Two objects with equal non-null ids are equal even if their subclasses differ. If either id
	 * is null, equality falls back to identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if ((obj != null) && (obj instanceof DomainObject)) {
			DomainObject dobj = (DomainObject) obj;
			if ((getId() != null) && (dobj.getId() != null)) {
				return getId().equals(dobj.getId());
			}
		}
		return super.equals(obj);
	}

	/**
	 * The hash follows the id. Assigning an id after the object is in a hash-based collection
	 * changes its hash.
	 */
	@Override
	public int hashCode() {
		if (getId() != null) {
			return getId().hashCode();
		}
		return super.hashCode();
	}

	/**
	 * Returns the class name followed by the id.
	 */
	@Override
	public String toString() {
		return (getClass().getName()) + ": " + id;
	}

	/**
	 * Returns the id.toString value if id != null, it's value (null) otherwise
	 */
	public String getIdAsString() {
		if (getId() != null) {
			return getId().toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns the id as an Integer, -1 if null
	 * 
	 * @return Integer
	 */
	public int getIdAsInt() {
		// Parses the id's toString. A non-numeric id, or one outside the int range, throws
		// NumberFormatException.
		return (getId() == null) ? -1 : Integer.parseInt(getIdAsString());
	}

	/**
	 * Returns the id as a Long, -1 if null
	 * 
	 * @return Long
	 */
	public long getIdAsLong() {
		return (getId() == null ? -1L : Long.parseLong(getIdAsString()));
	}

	/**
	 * checks if string is empty
	 * 
	 * @param string
	 *            - passed String
	 * @return result of validation
	 */
	protected boolean isEmpty(String string) {
		return EmptyUtil.isEmpty(string);
	}

	/**
	 * checks if collection is empty
	 * 
	 * @param collection
	 *            - passed Collection
	 * @return result of validation
	 */
	protected boolean isEmpty(Collection<?> collection) {
		return EmptyUtil.isEmpty(collection);
	}

	/**
	 * checks if array is empty - no length
	 * 
	 * @param array
	 *            - passed Array
	 * @return result of validation
	 */
	protected boolean isEmpty(Object[] array) {
		return EmptyUtil.isEmpty(array);
	}

}
