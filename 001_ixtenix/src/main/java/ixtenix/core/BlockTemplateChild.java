/*
 * Represents a block template tied to a parent block template and a well, both fixed at
 * construction; its insert SQL adds parent_id and well_id only when the database supports them.
 */
package ixtenix.core;

import java.sql.SQLException;

import model2_1.Audit;
import model2_1.SBdb;

import util.SB;

/**
 * Block template belonging to a parent block template and a well.
 */
public class BlockTemplateChild extends BlockTemplate
{
	private final int parentID;
	private final int wellID;
	
	BlockTemplateChild(ChartManager manager, int ID, BlockType type, String descr, String comments,
		int projID, Audit audit, int acm, int parentID, int wellID)
	{
		super(manager, ID, type, descr, comments, projID, audit, acm);
		this.parentID = parentID;
		this.wellID = wellID;
	}
	
	@Override
	public int getWellID()
	{
		return wellID;
	}
	
	/**
	 * Boxed from an int, so never null; the base class therefore treats this template as part of a
	 * chart, skipping missing panel templates and keeping invisible ones.
	 */
	@Override
	public Integer getParentID()
	{
		return parentID;
	}
	
	@Override
	String getInsertFields(SBdb sbdb, int ID)
	{
		String insertString = "INSERT INTO "+sbdb.DBTableName(getTableName())+"("+getTableIDField()+
			",type,descr,comments,proj_id";
		// Must test the same flag as getInsertValues so the column and value counts match.
		if (sbdb.hasChartBlockWellID())
		{
			insertString += ",parent_id,well_id";
		}
		return insertString;			
	}
	
	@Override
	String getInsertValues(SBdb sbdb, int ID)
	{
		// Two placeholders take descr and comments; a projID of 0 or less writes NULL, so ID 7
		// with projID 0 ends in ?,?,NULL.
		String valueString =ID+","+SB.DBString(getType().name())+",?,?,"+(getProjID() > 0 ? getProjID() : "NULL");
		if (sbdb.hasChartBlockWellID())
		{
			valueString +=","+parentID+","+wellID;
		}
		return valueString;			
	}
	
	@Override
	public String toParentString()
	{
		try
		{
			return getBlockTemplate(parentID).toString();
		}
		catch (SQLException ex)
		{
			return toString();
		}
	}
}
