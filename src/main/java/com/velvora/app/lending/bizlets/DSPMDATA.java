/*
 * JAXB root element DSPMDATA, binding the child elements Application and MatchData to two fields
 * through plain getters and setters.
 */
package com.velvora.app.lending.bizlets;

import com.seldetia.api.dto.Application;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="DSPMDATA")
public class DSPMDATA {
	/**
	 * The mapping annotations sit on the fields, so the accessors below carry none.
	 */
	@XmlElement(name="Application")
    protected Application application;
	
	@XmlElement(name="MatchData")
    protected MatchData matchData;

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public MatchData getMatchData() {
		return matchData;
	}

	public void setMatchData(MatchData matchData) {
		this.matchData = matchData;
	}
	

}
