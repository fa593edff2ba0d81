package ixtenix.core;

import java.util.Date;
import java.util.Observer;

import model2_1.ProjectMember;

/** Interface representing all templates (parent and child or block track, panel template, or correlation coeff template) */
public interface TemplateDescr  extends ProjectMember {
	/**
	 * The project ID this template belongs to; the template lists pass it when filtering by
	 * project.
	 */
	int getProjID();

	String getComments();
	String getName();
	Date getModified();
	Date getCreated();
	int getModifier();
	int getCreator();
	Enum getType();
	void addObserver(Observer observer);
	/** get the info on the parent template */
	String toParentString();
}
