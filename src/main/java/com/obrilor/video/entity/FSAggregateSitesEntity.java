/*
 * Lists the JavaScript resources the client should keep: per-site script entries with an entry
 * method name, the script text, its MD5 and a validity flag, and named project entries with an MD5
 * over their content and a validity flag. The field docs say to compare md5 values to detect
 * changed content and to drop files when valid is false; this class only carries those values and
 * acts on none of them.
 */
package com.obrilor.video.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FSAggregateSitesEntity extends FSBaseEntity {

    private static final long serialVersionUID = 4681222594480052970L;

    private List<FSSiteEntity> sites;
    private List<FSCrack> crack;

    /**
     * A static nested class, so it can be created on its own without an outer instance.
     */
    public static class FSSiteEntity {
        /**
         * Site ID
         */
        private String site_id;
        /**
         * Javascript解析入口函数名。
         */
        private String method;
        /**
         * 经过MD5编码的javascript解析文件内容，可用于判断javascript文件内容是否已更新。
         */
        private String md5;
        /**
         * Javascript解析文件内容，需要根据md5参数将文件内容存储到相应文件中。
         */
        private String js;
        /**
         * 标识此site解析是否生效。值为false时，应该停用或清除此site的相关文件location。
         */
        private boolean valid;

        /**
         * The annotation pins the JSON key to site_id on both accessors, so the property siteId
         * reads and writes site_id; the other members keep their default names.
         */
        @JSONField(name = "site_id")
        public void setSiteId(String siteId) {
            this.site_id = siteId;
        }

        @JSONField(name = "site_id")
        public String getSiteId() {
            return this.site_id;
        }
        
        
        public void setMethod(String method) {
            this.method = method;
        }
        
        public String getMethod() {
            return this.method;
        }

        public void setJs(String js) {
            this.js = js;
        }

        public String getJs() {
            return this.js;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getMd5() {
            return this.md5;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        /**
         * A primitive boolean defaults to false, so an entry built without setValid counts as not
         * in effect.
         */
        public boolean getValid() {
            return this.valid;
        }
    }

    /**
     * Project-level entry; its md5 covers the whole project content, and its valid flag is
     * separate from the per-site valid flags.
     */
    public static class FSCrack {
        /**
         * js解析项目名
         */
        private String crack;
        /**
         * 项目所有内容的md5
         */
        private String md5;
        /**
         * 标识项目相关文件是否生效。值为false时，应该停用或清除此项目相关的文件。
         */
        private boolean valid;

        public void setCrack(String crack) {
            this.crack = crack;
        }

        public String getCrack() {
            return this.crack;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getMd5() {
            return this.md5;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public boolean getValid() {
            return this.valid;
        }

    }

    /**
     * The list is stored by reference with no copy, so later changes to the caller's list show up
     * here; it is null until set.
     */
    public void setSites(List<FSSiteEntity> sites) {
        this.sites = sites;
    }

    public List<FSSiteEntity> getSites() {
        return this.sites;
    }

    public void setCrack(List<FSCrack> crack) {
        this.crack = crack;
    }

    public List<FSCrack> getCrack() {
        return crack;
    }

}
