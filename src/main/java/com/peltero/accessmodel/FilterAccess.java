/*
 * Declares Filter access scoped by owner: lookups by id, by name, or by personnel, user, Position,
 * Department or Institution, plus save, create and delete. Single and list saves each come with
 * and without a caller-supplied Transaction, so several saves can share one transaction. Each
 * create form takes the owner the new Filter belongs to.
 */
package com.peltero.accessmodel;

import com.peltero.central.PelteRoException;
import com.peltero.datamodel.Department;
import com.peltero.datamodel.Filter;
import com.peltero.datamodel.FilterList;
import com.peltero.datamodel.Institution;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.Position;
import com.peltero.repository.Transaction;

public interface FilterAccess
{
    public Filter findFilterById(long id) throws PelteRoException;
    public Filter findFilterByName(String name) throws PelteRoException;
    public FilterList findFiltersByPKPersonnel(PKPersonnel personnel) throws PelteRoException;
    /**
     * Takes the same PKPersonnel type as findFiltersByPKPersonnel above; the signatures alone do
     * not show how the two differ.
     */
    public FilterList findFiltersByUser(PKPersonnel user) throws PelteRoException;
    public FilterList findFiltersByPosition(Position position) throws PelteRoException;
    public FilterList findFiltersByDepartment(Department department) throws PelteRoException;
    public FilterList findFiltersByInstitution(Institution institution) throws PelteRoException;
    public FilterList findFiltersAll() throws PelteRoException;
    public void saveFilter(Filter filter) throws PelteRoException;
    public void saveFilter(Transaction t, Filter filter) throws PelteRoException;
    public void saveFilterList(FilterList filterList) throws PelteRoException;
    public void saveFilterList(Transaction t, FilterList filterList) throws PelteRoException;
    /**
     * Overloaded by owner type: user, Position or Department. There is no Institution overload,
     * although findFiltersByInstitution exists.
     */
    public Filter createFilter(PKPersonnel user) throws PelteRoException;
    public Filter createFilter(Position position) throws PelteRoException;
    public Filter createFilter(Department department) throws PelteRoException;
    public void deleteFilter(Filter p) throws PelteRoException;
}
