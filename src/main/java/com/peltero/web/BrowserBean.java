/*
 * Holds one client's browser and screen details, plus navigation state: current and target files,
 * module, mode, subMode and the page to load next. Client details are kept as unparsed strings.
 * getMode and getSubMode that take a request refresh the stored value from its parameters. isUser
 * reads the stored values, so it reflects the last request seen or the last setter call.
 */
package com.peltero.web;

import javax.servlet.http.HttpServletRequest;

public class BrowserBean {
    /**
     * These defaults stay in place until a caller sets the browser and platform.
     */
    private String BrowserType = "IE";
    private String PlatformType = "pc";
    private String AppVer;
    private String CpuType;
    private String JavaEnabled;
    private String ScreenHeight;
    private String ScreenWidth;
    private String AvailScreenHeight;
    /**
     * Backs getAvailScreenWidth and setAvailScreenWidth despite the shorter field name.
     */
    private String AvaiScreenWidth;
    private String currentFile;
    private String errTxt;
    /**
     * Public, so it can be changed directly as well as through setIsDebug.
     */
    public boolean isDebug = false;
    private String workspaceFile;
    private String module;
    private String mode;
    private String subMode;
    private String defaultPage;
    private String targetedFile;
    /**
     * Set either whole or built from parts by the three-argument setPageLoad.
     */
    private PageLoadingObj pageLoad;

    public String getAppVer() {
        return AppVer;
    }

    public String getAvailScreenHeight() {
        return AvailScreenHeight;
    }

    public String getAvailScreenWidth() {
        return AvaiScreenWidth;
    }

    public String getBrowserType() {
        return BrowserType;
    }

    public String getCpuType() {
        return CpuType;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public String getDefaultPage() {
        return defaultPage;
    }

    public String getErrTxt() {
        return errTxt;
    }

    public String getJavaEnabled() {
        return JavaEnabled;
    }

    public String getModule() {
        return module;
    }

    public PageLoadingObj getPageLoad() {
        return pageLoad;
    }

    public String getPlatformType() {
        return PlatformType;
    }

    public String getScreenHeight() {
        return ScreenHeight;
    }

    public String getScreenWidth() {
        return ScreenWidth;
    }

    public String getWorkspaceFile() {
        return workspaceFile;
    }

    public String getTargetedFile() {
        return targetedFile;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setAppVer(String newAppVer) {
        AppVer = newAppVer;
    }

    public void setAvailScreenHeight(String newAvailScreenHeight) {
        AvailScreenHeight = newAvailScreenHeight;
    }

    public void setAvailScreenWidth(String newAvaiScreenWidth) {
        AvaiScreenWidth = newAvaiScreenWidth;
    }

    public void setBrowserType(String newBrowserType) {
        BrowserType = newBrowserType;
    }

    public void setCpuType(String newCpuType) {
        CpuType = newCpuType;
    }

    public void setCurrentFile(String newCurrentFile) {
        currentFile = newCurrentFile;
    }

    public void setDefaultPage(String newDefaultPage) {
        defaultPage = newDefaultPage;
    }

    public void setErrTxt(String newErrTxt) {
        errTxt = newErrTxt;
    }

    public void setIsDebug(boolean newIsDebug) {
        isDebug = newIsDebug;
    }

    public void setJavaEnabled(String newJavaEnabled) {
        JavaEnabled = newJavaEnabled;
    }

    public void setModule(String newModule) {
        module = newModule;
    }

    public void setPageLoad(PageLoadingObj newPageLoad) {
        pageLoad = newPageLoad;
    }

    /**
     * Replaces any existing object instead of updating it, so earlier references keep the old
     * values.
     */
    public void setPageLoad(boolean runServlet, String servlet, String nextPage) {
        pageLoad = new PageLoadingObj();
        pageLoad.setRunServlet(runServlet);
        pageLoad.setServlet(servlet);
        pageLoad.setNextPage(nextPage);
    }

    public void setPlatformType(String newPlatformType) {
        PlatformType = newPlatformType;
    }

    public void setScreenHeight(String newScreenHeight) {
        ScreenHeight = newScreenHeight;
    }

    public void setScreenWidth(String newScreenWidth) {
        ScreenWidth = newScreenWidth;
    }

    public void setWorkspaceFile(String newWorkspaceFile) {
        workspaceFile = newWorkspaceFile;
    }

    public void setTargetedFile(String newTargetedFile) {
        targetedFile = newTargetedFile;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String newMode) {
        mode = newMode;
    }

    /**
     * Sticky: a request without a mode parameter keeps the previous mode instead of clearing it.
     * Returns null if no mode was ever set.
     */
    public String getMode(HttpServletRequest request) {
        String tempMode = request.getParameter("mode");
        if (tempMode != null)
            mode = tempMode;
        return mode;
    }

    /**
     * Follows the same rule as getMode, for the subMode parameter.
     */
    public String getSubMode(HttpServletRequest request) {
        String tempSubMode = request.getParameter("subMode");
        if (tempSubMode != null)
            subMode = tempSubMode;
        return subMode;
    }

    public String getSubMode() {
        return subMode;
    }

    public void setSubMode(String newSubMode) {
        subMode = newSubMode;
    }

    /**
     * True for the personalPrefs mode or the user subMode, and either match is enough. A null mode
     * or subMode simply fails its match.
     */
    public boolean isUser() {
        return (("personalPrefs".equals(mode)) || ("user".equals(subMode)));

    }
}
