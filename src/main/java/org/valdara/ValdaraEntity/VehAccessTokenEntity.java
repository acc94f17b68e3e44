/*
 * Serializable holder for a list of AccessToken objects. The list starts as an empty ArrayList,
 * and the setter keeps the caller's list itself, not a copy.
 */
package org.valdara.ValdaraEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.valdara.ValdaraModel.AccessToken;

/**
 * accessToken 发行原始实体
 */
public class VehAccessTokenEntity implements Serializable{
    private List<AccessToken> accessTokens=new ArrayList<>();

    public void setAccessTokens(List<AccessToken> accessTokens) {
        this.accessTokens = accessTokens;
    }

    public List<AccessToken> getAccessTokens() {
        return accessTokens;
    }
}
