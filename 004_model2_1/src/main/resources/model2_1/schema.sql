-- Schema of a new database (H2). Every table and column that the program's SQL names, and the seed rows a
-- new database needs. Make the empty template database with H2's RunScript (see README).

-- == core ==

-- System-wide preferences (name/value): CNTRYCASE, MULTIENV, SAMPLETOPS, EXPSGLUSER, EXPSGLABR, STOREIMG,
-- CHTSCALES, EVENTPRX*.
CREATE TABLE PREF_SYSTEM (name VARCHAR(10) NOT NULL PRIMARY KEY, val VARCHAR(255));

-- Each user's remembered values (Lastval).
CREATE TABLE LASTVAL (user_id INT NOT NULL, name VARCHAR(10) NOT NULL, val VARCHAR(4000),
  PRIMARY KEY (user_id, name));

-- Users and analysts; password is stored encoded, priv is the privilege mask (0 = analyst, not a user).
CREATE TABLE USERDEF (user_id INT NOT NULL PRIMARY KEY, abr VARCHAR(5) NOT NULL UNIQUE, name VARCHAR(40),
  sysname VARCHAR(35), password VARCHAR(40), disc_id CHAR(1), colour VARCHAR(20), priv INT DEFAULT 0 NOT NULL);

CREATE TABLE LICENCE (company VARCHAR(60), location VARCHAR(60));

CREATE TABLE DISCS (disc_id CHAR(1) NOT NULL PRIMARY KEY, name VARCHAR(30));

-- Projects and their wells.
CREATE TABLE SBWLLST (id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL);
CREATE TABLE SBWLMB (id INT NOT NULL, well_id INT NOT NULL, PRIMARY KEY (id, well_id));

-- Taxon categories and the colours kept for categories (and other keys).
CREATE TABLE CATEGORY (mnem VARCHAR(10) NOT NULL PRIMARY KEY, disc_id CHAR(1), name VARCHAR(60));
CREATE TABLE CATCOL (abr VARCHAR(20) NOT NULL PRIMARY KEY, colour VARCHAR(20));

-- Work table of IDs selected by a user for a multi-table operation.
CREATE TABLE SPLITID (usrid INT NOT NULL, label VARCHAR(30) NOT NULL, id INT NOT NULL, PRIMARY KEY (usrid, label, id));

-- Deletions and other changes that leave no audit columns behind.
CREATE TABLE AUDIT_TRAIL (user_id INT, tbl VARCHAR(30), msg VARCHAR(4000), updated TIMESTAMP);

-- Images (stored in the image column, or linked to the file at path) and ordered image sets.
CREATE TABLE SBIMAGE (image_id INT NOT NULL PRIMARY KEY, path VARCHAR(1000), caption VARCHAR(255), image BLOB);
CREATE TABLE IMAGE_SET (image_set_id INT NOT NULL PRIMARY KEY);
CREATE TABLE IMAGE_SETMBR (image_set_id INT NOT NULL, image_id INT NOT NULL, image_no INT,
  PRIMARY KEY (image_set_id, image_id));

-- Charts of the older charts module: charts, their panels, correlation lines and log traces.
CREATE TABLE SBCHARTS (chart_id INT NOT NULL PRIMARY KEY, name VARCHAR(60), well_id INT);
CREATE TABLE SBCHPANL (chart_id INT NOT NULL, panel_no INT NOT NULL, well_id INT, grp_id INT, filter_grp_id INT,
  highlight_grp_id INT, grpset_id INT, std_id INT, trend CLOB, PRIMARY KEY (chart_id, panel_no));
CREATE TABLE SBCHCLIN (chart_id INT NOT NULL, line_no INT NOT NULL, PRIMARY KEY (chart_id, line_no));
CREATE TABLE SBLOGTRC (chart_id INT NOT NULL, panel_no INT, trace_no INT, log_file VARCHAR(255));

-- Sources of imported data and the matches kept for their taxon and event names.
CREATE TABLE SOURCE (source_id VARCHAR(10) NOT NULL PRIMARY KEY, name VARCHAR(60));
CREATE TABLE SOURCE_TAXON (source_id VARCHAR(10) NOT NULL, name VARCHAR(200) NOT NULL, spec_id INT NOT NULL,
  PRIMARY KEY (source_id, name));
CREATE TABLE SOURCE_EVENT (source_id VARCHAR(10) NOT NULL, name VARCHAR(200) NOT NULL, ev_id INT NOT NULL,
  PRIMARY KEY (source_id, name));

-- Taxon grids for counting (overlays) and the taxon of each cell.
CREATE TABLE OVERLAY (overlay_id INT NOT NULL PRIMARY KEY, name VARCHAR(60), nrows INT, ncols INT);
CREATE TABLE OVERLAYMBR (overlay_id INT NOT NULL, row_no INT NOT NULL, col_no INT NOT NULL, spec_id INT,
  PRIMARY KEY (overlay_id, row_no, col_no));

INSERT INTO DISCS (disc_id, name) VALUES ('M', 'Micropalaeontology'), ('N', 'Nannopalaeontology'),
  ('P', 'Palynology'), ('A', 'Macropalaeontology');
INSERT INTO PREF_SYSTEM (name, val) VALUES ('CNTRYCASE', 'false'), ('MULTIENV', 'false'), ('EXPSGLUSER', 'false'),
  ('STOREIMG', 'true'), ('CHTSCALES', '100,200,500,1000,2000,2500,5000,10000,20000,50000');
-- The first user: ID SYS, password SYSTEM, super user.
INSERT INTO USERDEF (user_id, abr, name, sysname, password, disc_id, colour, priv)
  VALUES (1, 'SYS', 'SYSTEM', '', '212d21272e3e', 'M', NULL, 1091);
-- Its first values: refresh every 30 s, LOG counts to 1 decimal place, synonymy scheme 1.
INSERT INTO LASTVAL (user_id, name, val) VALUES (1, 'DMONITOR', '30'), (1, 'LOGPREC', '1'), (1, 'SYNSCHID', '1');

-- == wells ==

-- Wells and outcrop sections: identity (ID, code, access mode) and header (by code).
CREATE TABLE WELL_IDENT (well_id INT NOT NULL PRIMARY KEY, well_code VARCHAR(40) NOT NULL UNIQUE, acm INT DEFAULT 0 NOT NULL);
CREATE TABLE WELL_IDENT_ACL (well_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (well_id, user_id));
CREATE TABLE WELLS (well_code VARCHAR(40) NOT NULL PRIMARY KEY, well_name VARCHAR(80) NOT NULL, oper VARCHAR(60),
  ocs VARCHAR(30), type CHAR(1) DEFAULT 'W' NOT NULL, spud DATE, comp DATE, country VARCHAR(60), county VARCHAR(60),
  field VARCHAR(60), geo_datum VARCHAR(30), lat_dec DOUBLE, long_dec DOUBLE, grid_x DOUBLE, grid_y DOUBLE,
  units CHAR(1) DEFAULT 'M' NOT NULL, rte DOUBLE, sl DOUBLE, sb DOUBLE, kicko DOUBLE, td DOUBLE, datum INT,
  lith_drilled CHAR(1), colour INT, descrip VARCHAR(4000), chart_url VARCHAR(1000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);

-- Casing points, cored intervals (and a master list of cores by well code), core shifts and core images.
CREATE TABLE CASING (well_id INT NOT NULL, depth DOUBLE NOT NULL, diam VARCHAR(20),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (well_id, depth));
CREATE TABLE CORES (well_id INT NOT NULL, top_depth DOUBLE NOT NULL, base_depth DOUBLE NOT NULL, corenum VARCHAR(10),
  recovered CHAR(1), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (well_id, top_depth));
CREATE TABLE CORES_MASTER (well_code VARCHAR(40) NOT NULL, top_depth DOUBLE NOT NULL, base_depth DOUBLE NOT NULL,
  corenum VARCHAR(10), recovered CHAR(1), PRIMARY KEY (well_code, top_depth));
CREATE TABLE CORESHIFT (well_id INT NOT NULL, shift_id INT NOT NULL, depth DOUBLE NOT NULL, shift REAL NOT NULL,
  PRIMARY KEY (well_id, shift_id));
CREATE TABLE COREIMAGE (well_id INT NOT NULL, image_id INT NOT NULL, top_depth REAL, base_depth REAL,
  PRIMARY KEY (well_id, image_id));

-- Deviation surveys (TVD, with TVDHDR saying whether they are TVDSS), time-depth lists and seismic markers.
CREATE TABLE TVDHDR (well_id INT NOT NULL PRIMARY KEY, tvdss CHAR(1),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE WELLTVD (well_id INT NOT NULL, depth DOUBLE NOT NULL, tvd DOUBLE NOT NULL, PRIMARY KEY (well_id, depth));
CREATE TABLE WELLTWT (well_id INT NOT NULL, depth DOUBLE NOT NULL, twt DOUBLE NOT NULL, PRIMARY KEY (well_id, depth));
CREATE TABLE WELLSMARK (well_id INT NOT NULL, depth DOUBLE NOT NULL, name VARCHAR(60) NOT NULL, colour INT,
  PRIMARY KEY (well_id, name));

-- Wireline log definitions, curves and their values.
CREATE TABLE LOGDEF (abr VARCHAR(20) NOT NULL PRIMARY KEY, title VARCHAR(60), units VARCHAR(20), minval REAL, maxval REAL,
  aslog CHAR(1), wrap CHAR(1), line_colour INT, back_colour INT, pen_width REAL, pen_style INT, trace_style INT,
  symbol INT);
CREATE TABLE LOG_CURVE (curve_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, abr VARCHAR(20) NOT NULL,
  mnem VARCHAR(40), top_depth DOUBLE, base_depth DOUBLE, filename VARCHAR(255), comments VARCHAR(4000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE LOG_TRACE (curve_id INT NOT NULL, depth DOUBLE NOT NULL, val REAL, PRIMARY KEY (curve_id, depth));
-- The usual wireline logs, by their LAS mnemonics: black traces (ARGB colours) on white, a minimum above the
-- maximum drawing the trace reversed.
INSERT INTO LOGDEF (abr, title, units, minval, maxval, aslog, wrap, line_colour, back_colour, pen_width, pen_style,
  trace_style, symbol) VALUES ('GR', 'Gamma ray', 'API', 0, 150, 'N', 'N', -16777216, -1, 0.2, 0, 0, 0),
  ('SP', 'Spontaneous potential', 'mV', -100, 0, 'N', 'N', -16777216, -1, 0.2, 0, 0, 0),
  ('CALI', 'Caliper', 'in', 6, 16, 'N', 'N', -16777216, -1, 0.2, 0, 0, 0),
  ('DT', 'Sonic', 'us/ft', 140, 40, 'N', 'N', -16777216, -1, 0.2, 0, 0, 0),
  ('RHOB', 'Bulk density', 'g/cm3', 1.95, 2.95, 'N', 'N', -16777216, -1, 0.2, 0, 0, 0),
  ('NPHI', 'Neutron porosity', 'v/v', 0.45, -0.15, 'N', 'N', -16777216, -1, 0.2, 0, 0, 0),
  ('ILD', 'Deep resistivity', 'ohm.m', 0.2, 2000, 'Y', 'N', -16777216, -1, 0.2, 0, 0, 0);

-- Interpreted lithology: intervals, qualifiers at depths, grain sizes; lithology translation schemes.
CREATE TABLE SBILITH (well_id INT NOT NULL, top_depth DOUBLE NOT NULL, base_depth DOUBLE NOT NULL, lith_id INT NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (well_id, top_depth));
CREATE TABLE SBQLITH (well_id INT NOT NULL, depth DOUBLE NOT NULL, lith_id INT NOT NULL, xpos REAL, alignment CHAR(1),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (well_id, depth, lith_id));
CREATE TABLE SBGS (well_id INT NOT NULL, depth DOUBLE NOT NULL, grain_size REAL);
CREATE TABLE LITH_TRN_SCH (scheme_id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL, use_codes CHAR(1));
CREATE TABLE LITH_TRN (scheme_id INT NOT NULL, code INT, descr VARCHAR(100), sbugs_code INT);

-- Faults and unconformities picked at samples in an interpretation.
CREATE TABLE FAULTS (well_id INT NOT NULL, interp_id INT NOT NULL, samp_id INT NOT NULL, bnd INT, throw_m DOUBLE,
  label VARCHAR(60), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (well_id, interp_id, samp_id));

-- == samples-taxa ==

-- Samples of a well (depths in metres; either may be null), their lithologies and their ages per interpretation.
CREATE TABLE SAMPLES (well_id INT NOT NULL, samp_id INT NOT NULL, top_depth DOUBLE, base_depth DOUBLE,
  samp_type VARCHAR(3) NOT NULL, label VARCHAR(30), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP, PRIMARY KEY (well_id, samp_id));
CREATE TABLE SBSLITH (well_id INT NOT NULL, samp_id INT NOT NULL, seq INT NOT NULL, lith_id INT NOT NULL, pct INT,
  PRIMARY KEY (well_id, samp_id, seq));
CREATE TABLE SBSSR (well_id INT NOT NULL, samp_id INT NOT NULL, interp_id INT NOT NULL, age DOUBLE NOT NULL,
  age_below DOUBLE, err_plus DOUBLE, err_minus DOUBLE, ratio DOUBLE, age_type INT, PRIMARY KEY (well_id, samp_id, interp_id));
-- Analyst headers (suites), the analyses of samples under them and their occurrences.
CREATE TABLE ANALY_HDR (well_id INT NOT NULL, analy_id INT NOT NULL PRIMARY KEY, analyst_id INT NOT NULL,
  disc_id CHAR(1) NOT NULL, analy_no INT NOT NULL, depth_from DOUBLE, depth_to DOUBLE, date_from DATE, date_to DATE,
  comments VARCHAR(4000), envsch_id INT DEFAULT 0, abnsch_id INT DEFAULT 0, colour INT);
CREATE TABLE SMPDTL (well_id INT NOT NULL, samp_id INT NOT NULL, analy_id INT NOT NULL, analy_type CHAR(1),
  barren CHAR(1) DEFAULT 'N', weight REAL, coarse REAL, medium REAL, fine REAL, fov INT, proximal INT, distal INT,
  notes VARCHAR(4000), source VARCHAR(100), reference VARCHAR(255), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP, PRIMARY KEY (well_id, samp_id, analy_id));
CREATE TABLE TAXONOCC (well_id INT NOT NULL, samp_id INT NOT NULL, analy_id INT NOT NULL, spec_id INT NOT NULL,
  reworked CHAR(1) DEFAULT 'N' NOT NULL, ident_type CHAR(1) DEFAULT 'P' NOT NULL, spectype_id INT DEFAULT 0 NOT NULL,
  caved CHAR(1) DEFAULT 'N', marker CHAR(1) DEFAULT 'N', coarse INT DEFAULT 0, medium INT DEFAULT 0, fine INT DEFAULT 0,
  subj_abund VARCHAR(10), preservation VARCHAR(30), colour VARCHAR(30), comments VARCHAR(4000), image_set_id INT DEFAULT 0,
  PRIMARY KEY (well_id, samp_id, analy_id, spec_id, reworked, ident_type, spectype_id));
CREATE TABLE SPECIESTYPE (spectype_id INT NOT NULL PRIMARY KEY, name VARCHAR(30) NOT NULL);
-- The plain specimen type (ID 0, the occurrences' default), first in the pick lists.
INSERT INTO SPECIESTYPE (spectype_id, name) VALUES (0, '');
CREATE TABLE ABNSCHME (scheme_id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL);
CREATE TABLE ABNSCHMBR (scheme_id INT NOT NULL, seq INT NOT NULL, abr VARCHAR(4) NOT NULL, descr VARCHAR(25),
  low_bound INT, output_val INT, PRIMARY KEY (scheme_id, seq));
-- The taxonomic dictionary: genera of categories, taxa (species) of genera, their images and codes.
CREATE TABLE GENUS (gen_id INT NOT NULL PRIMARY KEY, cat_mnem VARCHAR(10) NOT NULL, genus VARCHAR(60) NOT NULL,
  subgenus VARCHAR(60), q1 VARCHAR(20), q2 VARCHAR(20), q3 VARCHAR(20), q4 VARCHAR(20), url VARCHAR(1000));
CREATE TABLE SPECIES (spec_id INT NOT NULL PRIMARY KEY, gen_id INT NOT NULL, species VARCHAR(60) NOT NULL,
  subspecies VARCHAR(60), q1 VARCHAR(20), q2 VARCHAR(20), q3 VARCHAR(20), q4 VARCHAR(20), author VARCHAR(100), yr INT,
  alpha_code VARCHAR(20), url VARCHAR(1000), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE SPECIMAGE (spec_id INT NOT NULL, image_set_id INT NOT NULL, is_type CHAR(1) DEFAULT 'N',
  PRIMARY KEY (spec_id, image_set_id));
CREATE TABLE SIPMDICT (dict_id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL);
CREATE TABLE SIPMCODE (dict_id INT NOT NULL, code INT NOT NULL, spec_id INT NOT NULL, PRIMARY KEY (dict_id, code));
-- Synonymy schemes: in a scheme a taxon (spec_id) has a preferred term (pref).
CREATE TABLE SYNSCH (sch_id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL);
CREATE TABLE SYNONYMY (sch_id INT NOT NULL, spec_id INT NOT NULL, pref INT NOT NULL, PRIMARY KEY (sch_id, spec_id));
-- Taxon groups (taxa and whole genera) of a project (proj_id NULL: global) and sets of groups.
CREATE TABLE TXGROUP (grp_id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL, descr VARCHAR(255), colour INT,
  proj_id INT, acm INT DEFAULT 0 NOT NULL);
CREATE TABLE TXGROUP_ACL (grp_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (grp_id, user_id));
CREATE TABLE GROUPMBR (grp_id INT NOT NULL, spec_id INT NOT NULL, PRIMARY KEY (grp_id, spec_id));
CREATE TABLE GROUPMBR_GENUS (grp_id INT NOT NULL, gen_id INT NOT NULL, PRIMARY KEY (grp_id, gen_id));
CREATE TABLE GROUPSET (grpset_id INT NOT NULL PRIMARY KEY, name VARCHAR(60) NOT NULL, descr VARCHAR(255),
  ordered CHAR(1) DEFAULT 'N', proj_id INT);
CREATE TABLE SETMBR (grpset_id INT NOT NULL, grp_id INT NOT NULL, seq INT, PRIMARY KEY (grpset_id, grp_id));
-- The synonymy scheme the first user's SYNSCHID names (it has to exist before its table is made, so it is here).
INSERT INTO SYNSCH (sch_id, name) VALUES (1, 'Default');

-- == interp ==

-- Interpretation versions (InterpHdr); every well interpretation belongs to one, 0 being the default.
CREATE TABLE INTERP (interp_id INT NOT NULL PRIMARY KEY, descrip VARCHAR(100) NOT NULL);
INSERT INTO INTERP (interp_id, descrip) VALUES (0, 'Default');

-- Stratigraphic schemes (IGDScheme). igd_type: 2 lithostratigraphy, 3 chronostratigraphy, 4 biozones,
-- 10 sequence stratigraphy, 26 magnetostratigraphy; parent: the chronostratigraphic scheme hung from;
-- sq_type: DEPOSITIONAL or GENETIC. acm locks a scheme to the users in IGD_SCH_ACL.
CREATE TABLE IGD_SCH (sch_id INT NOT NULL PRIMARY KEY, name VARCHAR(100) NOT NULL, igd_type INT NOT NULL,
  disc_id CHAR(1), sq_type VARCHAR(20), parent INT, acm INT DEFAULT 0 NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE IGD_SCH_ACL (sch_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (sch_id, user_id));
-- Units of schemes other than lithostratigraphic ones (IGDUnit, Chron): ages (Ma) of the youngest (u_) and
-- oldest (l_) limits, each possibly derived from a percentage (_pc) of a reference unit (_ref), with a
-- confidence (0 confident, 50 probable, 100 possible); colour is an RGB integer; polarity N or R for chrons.
CREATE TABLE IGD_DICT (igd_id INT NOT NULL PRIMARY KEY, sch_id INT NOT NULL, name VARCHAR(100) NOT NULL,
  abr VARCHAR(30), hier INT, u_age DOUBLE, l_age DOUBLE, u_ref INT DEFAULT 0, l_ref INT DEFAULT 0,
  u_pc INT DEFAULT 0, l_pc INT DEFAULT 100, u_conf INT DEFAULT 0, l_conf INT DEFAULT 0, colour INT,
  polarity CHAR(1), comments VARCHAR(2000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
-- Lithostratigraphic units: the ages and horizontal positions (0-1) of four corners, top and base boundaries.
CREATE TABLE IGD_DICT_LSTRAT (unit_id INT NOT NULL PRIMARY KEY, sch_id INT NOT NULL, name VARCHAR(100) NOT NULL,
  abr VARCHAR(30), hier INT, age1 DOUBLE, age2 DOUBLE, age3 DOUBLE, age4 DOUBLE, x1 REAL, x2 REAL, x3 REAL, x4 REAL,
  u_bnd INT, l_bnd INT, lith_id INT, colour INT,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
-- Surfaces of sequence schemes: surf_type SB, MFS, TS or CC.
CREATE TABLE SURFACE (surface_id INT NOT NULL PRIMARY KEY, sch_id INT NOT NULL, name VARCHAR(100) NOT NULL,
  surf_type VARCHAR(5), magnitude INT, age DOUBLE, conf INT DEFAULT 0,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
-- The database's own names of the hierarchy levels of a scheme type (level 1 highest).
CREATE TABLE IGD_DEF (igd_type INT NOT NULL, hier INT NOT NULL, name VARCHAR(40), PRIMARY KEY (igd_type, hier));

-- Zones of well interpretations (IGDIntervalZone; lithostratigraphic ones in IGD_LSTRAT): top and base
-- samples, upper and lower units (0: informal, named by upp_inf/low_inf), questionable ends (qu, ql: Y/N),
-- boundary styles.
CREATE TABLE IGD (zone_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, interp_id INT NOT NULL, igd_type INT NOT NULL,
  sch_id INT, top_id INT, base_id INT, upp_zone INT DEFAULT 0, low_zone INT DEFAULT 0, upp_inf VARCHAR(100),
  low_inf VARCHAR(100), qu CHAR(1), ql CHAR(1), top_bnd INT, base_bnd INT, hier INT, comments VARCHAR(2000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE IGD_LSTRAT (zone_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, interp_id INT NOT NULL,
  igd_type INT NOT NULL, sch_id INT, top_id INT, base_id INT, upp_zone INT DEFAULT 0, low_zone INT DEFAULT 0,
  upp_inf VARCHAR(100), low_inf VARCHAR(100), qu CHAR(1), ql CHAR(1), top_bnd INT, base_bnd INT, hier INT,
  comments VARCHAR(2000), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
-- Headers of the schemes used in a well interpretation, and zone panel columns (ranges of levels).
CREATE TABLE IGD_HDR (well_id INT NOT NULL, interp_id INT NOT NULL, sch_id INT NOT NULL, comments VARCHAR(240),
  source VARCHAR(100), authorised VARCHAR(100), PRIMARY KEY (well_id, interp_id, sch_id));
CREATE TABLE IGD_COLMAP (well_id INT NOT NULL, interp_id INT NOT NULL, igd_type INT NOT NULL, col_no INT NOT NULL,
  min_hier INT, max_hier INT, title VARCHAR(40), PRIMARY KEY (well_id, interp_id, igd_type, col_no));

-- Palaeoenvironment schemes and their classes (numbered from 1), and well intervals: classes at the upper
-- (up, ud) and lower (lp, ld) end, proximal and distal, and a qualifier class.
CREATE TABLE ENV_SCH (envsch_id INT NOT NULL PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE ENVSCHMBR (envsch_id INT NOT NULL, class_no INT NOT NULL, term VARCHAR(60), colour INT,
  comments VARCHAR(255), PRIMARY KEY (envsch_id, class_no));
CREATE TABLE IGD_ENV (env_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, interp_id INT NOT NULL, envsch_id INT,
  top_id INT, base_id INT, up INT, ud INT, lp INT, ld INT, qual INT DEFAULT 0, comments VARCHAR(2000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);

-- The event dictionary (single: Y for single events, else paired top/base; generate: made from taxon
-- ranges), well events (ev_type TOP, BASE or SINGLE; depth errors in metres) and composite standards.
CREATE TABLE EVENTDIC (ev_id INT NOT NULL PRIMARY KEY, name VARCHAR(200) NOT NULL, spec_id INT, abr VARCHAR(30),
  ev_desc VARCHAR(255), single CHAR(1) DEFAULT 'N', generate CHAR(1) DEFAULT 'N');
CREATE TABLE EVENTS (well_id INT NOT NULL, interp_id INT NOT NULL, ev_id INT NOT NULL, ev_type VARCHAR(10) NOT NULL,
  samp_id INT, conf INT DEFAULT 0, qualifier VARCHAR(20), comments VARCHAR(2000), err_minus DOUBLE, err_plus DOUBLE,
  disc_id CHAR(1), analyst INT,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (well_id, interp_id, ev_id, ev_type));
CREATE TABLE CMPSTD (std_id INT NOT NULL PRIMARY KEY, name VARCHAR(100) NOT NULL, min_age DOUBLE, max_age DOUBLE,
  top_csu DOUBLE, base_csu DOUBLE, age_scale CHAR(1), parent INT, acm INT DEFAULT 0 NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE CMPSTD_ACL (std_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (std_id, user_id));
CREATE TABLE CMPSTDEV (std_id INT NOT NULL, ev_id INT NOT NULL, ev_type VARCHAR(10) NOT NULL, csu DOUBLE,
  err_minus DOUBLE, err_plus DOUBLE, conf INT DEFAULT 0, comments VARCHAR(2000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP,
  PRIMARY KEY (std_id, ev_id, ev_type));

-- Sequence stratigraphic picks of surfaces at samples; biostratigraphic comments (BCMMNTS) and
-- interpretation comments (INTCMMNTS, depths in metres).
CREATE TABLE SQPICK (pick_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, interp_id INT NOT NULL,
  surface_id INT NOT NULL, samp_id INT, bnd INT, questionable CHAR(1), observed CHAR(1), inf_name VARCHAR(100),
  qualifier VARCHAR(20), creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE BCMMNTS (com_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, interp_id INT NOT NULL, disc_id CHAR(1),
  analyst INT, top_id INT, base_id INT, comments VARCHAR(4000), source VARCHAR(100),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE INTCMMNTS (com_id INT NOT NULL PRIMARY KEY, well_id INT NOT NULL, interp_id INT NOT NULL,
  igd_type INT, top_depth DOUBLE, base_depth DOUBLE, comments VARCHAR(4000),
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);

-- Depth-age lines (LOC) of well interpretations and their nodes (depth m, age Ma, boundary 0-5), and age
-- curves (a quantity against age) with their points.
CREATE TABLE LOC (well_id INT NOT NULL, interp_id INT NOT NULL, std_id INT, colour INT, line_width REAL,
  PRIMARY KEY (well_id, interp_id));
CREATE TABLE LOCNODE (well_id INT NOT NULL, interp_id INT NOT NULL, node_no INT NOT NULL, depth DOUBLE NOT NULL,
  age DOUBLE NOT NULL, bnd INT, PRIMARY KEY (well_id, interp_id, node_no));
CREATE TABLE AGE_CURVE (curve_id INT NOT NULL PRIMARY KEY, title VARCHAR(100) NOT NULL, units VARCHAR(40), sch_id INT);
CREATE TABLE AGE_TRACE (curve_id INT NOT NULL, age DOUBLE NOT NULL, val DOUBLE);

-- == readers ==

-- == charts ==

-- Chart templates: charts (CHART) are lists of blocks (CHTMBR), blocks (CHTBLOCK) lists of panels
-- (CHTBLOCKMBR), panels (CHTPANL) hold their style; a child block (parent_id, well_id) is a block's
-- copy for one well. Correlation templates (CHARTCORR) hold lines (CHTLN_*); charts use them and
-- the standard correlations (CHTCORROCC*). Style strings (prop, props, style) are '|'-separated.
-- acm locks a template to the users in its _ACL table.
CREATE TABLE CHART (chart_id INT NOT NULL PRIMARY KEY, descr VARCHAR(100), comments VARCHAR(4000), proj_id INT,
  props VARCHAR, sch_id INT, header VARCHAR(4000), cht_key VARCHAR(4000), acm INT DEFAULT 0 NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE CHTMBR (chart_id INT NOT NULL, block_id INT NOT NULL, block_no INT NOT NULL, well_id INT, proj_id INT,
  interp_id INT, props VARCHAR, caption VARCHAR(4000));
CREATE TABLE CHTBLOCK (block_id INT NOT NULL PRIMARY KEY, type VARCHAR(20) NOT NULL, descr VARCHAR(100),
  comments VARCHAR(4000), proj_id INT, parent_id INT, well_id INT, acm INT DEFAULT 0 NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE CHTBLOCKMBR (block_id INT NOT NULL, panel_id INT NOT NULL, panel_no INT NOT NULL, interp_id INT,
  caption VARCHAR(4000), subcaption VARCHAR(4000), sch_id INT, overplot VARCHAR(10));
CREATE TABLE CHTPANL (panel_id INT NOT NULL PRIMARY KEY, type VARCHAR(30) NOT NULL, isvisible CHAR(1) DEFAULT 'Y' NOT NULL,
  descr VARCHAR(100), comments VARCHAR(4000), isdefault CHAR(1) DEFAULT 'N' NOT NULL, prop VARCHAR, proj_id INT,
  sch_id INT, std_id INT, envsch_id INT, synsch_id INT, grpset_id INT, agecurve_id INT, acm INT DEFAULT 0 NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
-- Inner panels of taxon panels, their specimen types, analysts, logs, and a panel's own block.
CREATE TABLE CHTPANLMBR (panel_id INT NOT NULL, panel_no INT NOT NULL, type VARCHAR(30), caption VARCHAR(4000),
  prop VARCHAR, spec_id INT, grp_id INT, grpset_id INT, cat_mnem VARCHAR(10), isdefault INT DEFAULT 0, foreach INT,
  highlight_grp_id INT, std_id INT, sch_id INT, exclude_grp_id INT, overplot VARCHAR(10));
CREATE TABLE CHTSPECTYPE (panel_id INT NOT NULL, panel_no INT NOT NULL, spec_type_id INT NOT NULL);
CREATE TABLE CHTANALYST (panel_id INT NOT NULL, analyst_id INT NOT NULL);
CREATE TABLE CHTLOG (panel_id INT NOT NULL, abr VARCHAR(20) NOT NULL, prop VARCHAR(4000));
CREATE TABLE CHTPANL_BLKMBR (panel_id INT NOT NULL, block_id INT NOT NULL);
CREATE TABLE CHARTCORR (corrsch_id INT NOT NULL PRIMARY KEY, corr_type VARCHAR(20) NOT NULL, descr VARCHAR(100),
  comments VARCHAR(4000), proj_id INT, acm INT DEFAULT 0 NOT NULL,
  creator INT, created TIMESTAMP, modifier INT, modified TIMESTAMP, updater INT, updated TIMESTAMP);
CREATE TABLE CHTLN_EV (corrsch_id INT NOT NULL, ev_id INT NOT NULL, ev_type VARCHAR(20), style VARCHAR(4000));
CREATE TABLE CHTLN_SURFACE (corrsch_id INT NOT NULL, surface_id INT NOT NULL, style VARCHAR(4000));
CREATE TABLE CHTLN_UNIT (corrsch_id INT NOT NULL, igd_id INT NOT NULL, bnd_type VARCHAR(20), style VARCHAR(4000));
CREATE TABLE CHTLN_UNIT_LSTRAT (corrsch_id INT NOT NULL, unit_id INT NOT NULL, bnd_type VARCHAR(20), style VARCHAR(4000));
CREATE TABLE CHTCORROCC (chart_id INT NOT NULL, corrsch_id INT NOT NULL, interp_id INT, prop VARCHAR(100),
  style VARCHAR(4000), datum VARCHAR(4000));
CREATE TABLE CHTCORROCC_STD (chart_id INT NOT NULL, type VARCHAR(20) NOT NULL, scope VARCHAR(20) NOT NULL,
  data_types VARCHAR(4000), interp_id INT, prop VARCHAR(100), style VARCHAR(4000));
CREATE TABLE CHTCORROCC_STD_UNIT (chart_id INT NOT NULL, type VARCHAR(20) NOT NULL, scope VARCHAR(20) NOT NULL,
  data_types VARCHAR(4000), interp_id INT, sch_id INT, hier INT, prop VARCHAR(100), style VARCHAR(4000));
CREATE TABLE CHART_ACL (chart_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (chart_id, user_id));
CREATE TABLE CHTBLOCK_ACL (block_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (block_id, user_id));
CREATE TABLE CHTPANL_ACL (panel_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (panel_id, user_id));
CREATE TABLE CHARTCORR_ACL (corrsch_id INT NOT NULL, user_id INT NOT NULL, PRIMARY KEY (corrsch_id, user_id));
-- Charts each user has open: for wells (charts, well blocks) and in windows (scheme blocks, by location).
CREATE TABLE CHTPREF_CHT (chart_id INT NOT NULL, user_id INT NOT NULL, well_id INT);
CREATE TABLE CHTPREF_BLK (block_id INT NOT NULL, user_id INT NOT NULL, well_id INT, sch_id INT);
CREATE TABLE CHTPREF_SCH (block_id INT NOT NULL, user_id INT NOT NULL, location VARCHAR(30) NOT NULL, well_id INT,
  proj_id INT, interp_id INT, b_prop VARCHAR, c_prop VARCHAR, header VARCHAR(4000), cht_key VARCHAR(4000), sch_id INT);

-- == rensaza ==
-- Taxonomic database window: a taxon's references and notes (one row per taxon, made when first stored).
CREATE TABLE SPECNOTES (spec_id INT NOT NULL PRIMARY KEY, reference VARCHAR(4000), notes VARCHAR(4000));

