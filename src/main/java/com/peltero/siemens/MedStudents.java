/*
 * Builds a personnel list of medical students from a comma-separated file named by the
 * MedStudentsFile setting, giving every entry the same fake position from SiemensPositionHandler.
 * process reads the file line by line inside a SemanticStack step and skips blank lines. It turns
 * read errors or a bad id into PelteRoException. An empty or null file name returns an empty list
 * without opening any file.
 */
package com.peltero.siemens;

import com.peltero.backenddatahandler.BackendSession;
import com.peltero.central.Log;
import com.peltero.central.PelteRoException;
import com.peltero.central.SemanticStack;
import com.peltero.datamodel.PKPersonnel;
import com.peltero.datamodel.PKPersonnelList;
import com.peltero.utils.Configuration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads the medical students, who are not in the Siemens provider feed, from the file named by
 * Siemens.MedStudentsFile. Each line is "id,username,last name,first name"; a line may stop after
 * the id or the username.
 */
public class MedStudents {

    public static Configuration.DefaultString MedStudentsFile = new Configuration.DefaultString(SiemensBackend.siemens, "MedStudentsFile", "", "File listing medical students one per line as id,username,last name,first name; empty for none");

    private final SemanticStack ss;

    public MedStudents(SemanticStack ss) {
        this.ss = ss;
    }

    /**
     * Returns one personnel entry per line; with no file set the list is empty.
     */
    public PKPersonnelList process(BackendSession bsess, Log log) throws PelteRoException {
        PKPersonnelList list = new PKPersonnelList();
        String fileName = MedStudentsFile.getValue();
        if (fileName == null || fileName.length() == 0) {
            return list;
        }
        // The step starts only once a file is set, and it ends only on success, since a thrown
        // exception skips sst.end.
        SemanticStack sst = ss.start("Read MedStudents from " + fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                // StringTokenizer drops empty tokens, so "12,,Smith" yields Smith as the username,
                // not the last name.
                StringTokenizer st = new StringTokenizer(line, ",");
                PKPersonnel pers = new PKPersonnel();
                // A non-numeric first token, as in "abc,jdoe", throws NumberFormatException, which
                // is reported below as a bad id.
                pers.setId(Long.parseLong(st.nextToken().trim()));
                if (st.hasMoreTokens()) pers.setUserName(st.nextToken().trim());
                if (st.hasMoreTokens()) pers.setLastName(st.nextToken().trim());
                if (st.hasMoreTokens()) pers.setFirstName(st.nextToken().trim());
                pers.setPosition(SiemensPositionHandler.generateFakePos(bsess, SiemensPositionHandler.FAKE_POSITION_ID, SiemensPositionHandler.FAKE_POSITION_NAME));
                list.add(pers);
            }
        } catch (IOException e) {
            throw new PelteRoException("Error reading " + fileName, e);
        } catch (NumberFormatException e) {
            throw new PelteRoException("Bad id in " + fileName, e);
        } finally {
            try {
                // Closing in finally covers both success and thrown exceptions, and a close
                // failure is only logged so it does not replace them.
                if (reader != null) reader.close();
            } catch (IOException e) {
                log.debugln(Log.BACKEND, 2, "Error closing " + fileName);
            }
        }
        sst.end("Got " + list.size());
        return list;
    }
}
