/*
 * Administers the embedded Derby database named by DEFAULT_DB. It creates the database, probes its
 * health into a DBStatus, runs SQL scripts against it, backs it up to zipped archives and restores
 * from them. Connections come from getConnection, which opens the database without creating it;
 * only createDB asks Derby to create it. updateDB runs scripts either as one batch or one
 * statement at a time, and both paths filter statements by run-at phase and theme and consult
 * dependency statements through checkDependency, whose query result decides whether a guarded
 * statement runs. backupAndSave writes a Derby backup and a .version file into a folder and zips
 * it, while loadAndRestore unzips such an archive, stops application services, shuts Derby down,
 * restores, and re-runs hotfixes when the archived version is older.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.DatabaseVersionException;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.cache.ContextCache;
import com.fenmeto.everymail.journal.web.config.WebProperties;
import com.fenmeto.everymail.journal.web.db.sql.SqlScript;
import com.fenmeto.everymail.journal.web.db.sql.SqlStatement;
import com.fenmeto.everymail.journal.web.db.sql.SqlStatement.Condition;
import com.fenmeto.everymail.journal.web.db.sql.SqlStatement.ReturnType;
import com.fenmeto.everymail.journal.web.db.sql.SqlStatement.StatementMode;
import com.fenmeto.everymail.journal.web.util.DBStatus;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.FileUtility;
import com.fenmeto.util.ZipUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServlet;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.xml.sax.SAXException;

/** Manages the basic administration of the Derby based DB.
 */
public class DerbyService extends ServiceBase {

	static Logger logger;

	static {
		// With debug logging on, Derby is told through JVM system properties to log errors of
		// every severity and the text of each statement it runs.
		logger = Logger.getLogger(DerbyService.class);
		if (logger.isDebugEnabled()) {
			Properties p = System.getProperties();
			p.put("derby.stream.error.logSeverityLevel", "0");
			p.put("derby.language.logStatementText", "true");
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe, so backupAndSave formats with it only while holding a
	 * lock on this shared instance; the pattern gives a sortable date and time stamp.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	//The driver is installed by loading its class.
	private final String driver = "org.apache.derby.jdbc.EmbeddedDriver";
	//The jdbc URL that brings JBDC and the embedded driver together.
	private final String protocol = "jdbc:derby:";

	/**
	 * Appended to the jdbc:derby: prefix as a relative name, so Derby resolves it against its
	 * system home or working directory; loadAndRestore also expects the backup folder inside an
	 * archive to carry this name.
	 */
	public static String DEFAULT_DB = "data";

	public DerbyService() {
	}

	/** Tests the DB by invoking the scripts held by context */
	public DBStatus testDB() throws ServiceException {
		HttpServlet ctx = ContextCache.getInstance().getContext();
		InputStream is = null;
		DBStatus status = new DBStatus();
		// The script path comes from the servlet's test-script init parameter and is read from the
		// classpath; results go into a fresh DBStatus, so the shared singleton status is left
		// untouched.
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(ctx.getInitParameter("test-script"));
			SqlScript script = SqlScript.loadScript(is);
			// updateDBStatus records its own failures in the status instead of throwing, so the
			// catches below deal with reading and parsing the script.
			updateDBStatus(status, script);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (SAXException e) {
			throw new ServiceException(e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				ErrorHandler.handleError(e, "Failed to close database test script file");
			}
		}
		return status;
	}

	/**
	 * Re-runs the check script held by the DBStatus singleton, so initialiseDBStatus must have
	 * stored one first.
	 */
	public void updateDBStatus()  {
		DBStatus status = DBStatus.getInstance();
		updateDBStatus(status, status.getDbCheckScript());
	}

	/**
	 * Sets NOT_FOUND when no connection opens, CORRUPT when any check statement throws, and OK
	 * otherwise, without throwing to the caller. Each statement runs as a query and only its first
	 * row is fetched, so a check passes whenever the SQL executes: SELECT COUNT(*) FROM X passes
	 * while X exists and yields CORRUPT once X is dropped. An empty script gives OK.
	 */
	public void updateDBStatus(DBStatus status, SqlScript script)  {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		Map<String, SqlStatement> sql = script.getStatements();
		boolean dbOK = true;
		String currentStatement = null;
		try {
			try {
				// getConnection uses create=false, so a missing database fails here instead of
				// being created empty, which is what separates NOT_FOUND from CORRUPT.
				conn = getConnection();
			} catch (Exception e) {
				logger.warn("Failed to verify database during test: " + e.getMessage());
				status.setLastError(e.getMessage());
				status.setStatus(DBStatus.DBSTATUS.NOT_FOUND);
				dbOK = false;
			}

			if (dbOK) {
				// Statements run in the map's iteration order, each on its own Statement; closing
				// an already closed JDBC object has no effect, so the finally block may safely
				// close the last pair again.
				for (SqlStatement statement : sql.values()) {
					currentStatement = statement.getStatement();
					stmt = conn.createStatement();
					rs = stmt.executeQuery(currentStatement);
					// The result of next() is ignored, so an empty result still counts as a pass.
					rs.next();
					rs.close();
					stmt.close();
				}
				status.setStatus(DBStatus.DBSTATUS.OK);
			}
		} catch (Exception e) {
			logger.warn("Failed to verify database during test: " + e.getMessage() + " while executing [" + currentStatement + "]");
			status.setLastError(e.getMessage());
			// Any failure after connecting, including a syntax error in the check script itself,
			// is recorded as CORRUPT.
			status.setStatus(DBStatus.DBSTATUS.CORRUPT);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					logger.error("Error closing db resultset during test", e);
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("Error closing db statement during test", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.warn("Error while closing db connection during test", e);
				}
			}
		}
	}

	/**
	 * Stores both scripts on the singleton so later no-argument calls to updateDBStatus find the
	 * check script, then takes an immediate reading.
	 */
	public void initialiseDBStatus(SqlScript createScript, SqlScript checkScript)  {
		DBStatus status = DBStatus.getInstance();
		status.setDbCreateScript(createScript);
		status.setDbCheckScript(checkScript);
		updateDBStatus();
	}

	/** Creates the DB if it does not already exist */
	public synchronized boolean createDB(SqlScript script) throws ServiceException {
		// Returns true when the database already existed, or was created and the script ran; false
		// only when Derby could not create it. A script failure is thrown as ServiceException. The
		// script runs only in the newly created case, so an existing database is not altered here.
		Connection conn = null;
		Statement stmt = null;
		Map<String, SqlStatement> sql = script.getStatements();
		String currentStatement = null;
		try {
			try {
				// A failed connect is taken to mean the database is absent; conn stays null and
				// the create branch runs.
				conn = getConnection();
			} catch (Exception e) {
				//DB doesn't exist
			}
			if (conn == null) {
				logger.info("Creating database...");
				try {
					// The create=true attribute makes Derby create the database files when they do
					// not exist.
					conn = DriverManager.getConnection(getConnectionString() + ";create=true", null);
				} catch (SQLException e) {
					ErrorHandler.handleError(e, "Failure creating default database");
					return false;
				}
				logger.info("Embedded database created, creating tables");
				// With runat null every statement passes the phase filter, so all are batched
				// except dependency targets and statements for another theme.
				executeBatch(conn, sql, null, false);
			}
			logger.info("Connected to and created database " + DEFAULT_DB);
		} catch (Exception e) {
			if (e instanceof BatchUpdateException) {
				BatchUpdateException bE = (BatchUpdateException) e;
				int[] counts = bE.getUpdateCounts();
				for (int i = 0; i < counts.length; i++) {
					if (counts[i] == Statement.EXECUTE_FAILED) {
						currentStatement = sql.get(i).getStatement();
						break;
					}
				}
			}
			logger.error("Script error occurred on: " + currentStatement + ": " + e.getMessage());
			// The exception carries the failing statement text when one was identified, so callers
			// can report which SQL failed.
			throw new ServiceException(currentStatement, e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("Error closing db statement on create", e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Error closing db connection on create", e);
				}
			}
		}
		return true;
	}

	/** Backs up and copies the DB to a .backup file in the given path */
	public File backupAndSave(String path, float version) throws ServiceException {
		// Wraps the path string as a File and delegates.
		return backupAndSave(new File(path), version);
	}

	/** Backs up and copies the DB to a .backup file in the given path */
	public File backupAndSave(File path, float version) throws ServiceException {
		// A temp folder named from version and time receives the Derby backup and a .version file,
		// is zipped to filename.backup in path, then deleted. For version 2.1, String.valueOf
		// gives 2.1, the dot becomes an underscore, and the archive is 2_1_ followed by the
		// timestamp and .backup.
		try {
			logger.info("Backing up database to [" + path.getAbsolutePath() + "]");

			String strVersion = String.valueOf(version);
			// replaceAll takes a regular expression, so the dot must be escaped; unescaped it
			// would match and replace every character.
			strVersion = strVersion.replaceAll("\\.", "_");
			String filename;
			synchronized (dateFormat) {
				filename = strVersion + "_" + dateFormat.format(new Date());
			}

			File backupPath = new File(FileUtils.getTempDirectory(), filename);
			// preserveLogs false makes Derby delete online archived log files older than this
			// backup.
			backupDB(backupPath, false);

			logger.info("Creating ZIP from [" + backupPath.getAbsolutePath() + "]");
			File backup = new File(path.getAbsolutePath(), filename + ".backup");
			// The version file must be written after the backup and before zipping so that the
			// archive contains it; loadVersion reads it back during restore.
			saveVersion(version, backupPath);
			ZipUtility.zipFolder(backupPath, backup, false);

			// Only the .backup archive remains afterwards.
			FileUtility.deltree(backupPath, true);

			logger.info("Backup & save complete: [" + filename + "]");
			return backup;
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Writes the version as a single Float string, such as 2.1, into .version, overwriting any
	 * earlier file. Closing the BufferedWriter also closes the FileWriter; the else branch covers
	 * the case where the FileWriter opened but the buffer was never built.
	 */
	private File saveVersion(float version, File folder) throws IOException {
		File vFile = new File(folder.getAbsolutePath(), ".version");
		FileWriter writer = null;
		BufferedWriter bwriter = null;
		try {
			writer = new FileWriter(vFile);
			bwriter = new BufferedWriter(writer);
			bwriter.write(String.valueOf(version));
			bwriter.flush();
		} finally {
			if (bwriter != null)
				bwriter.close();
			else if (writer != null)
				writer.close();
		}
		return vFile;
	}

	/**
	 * Returns -1 when .version is missing or its first line is empty, which loadAndRestore treats
	 * as older than any non-negative current version, so hotfixes re-run. Non-numeric text raises
	 * NumberFormatException, which is unchecked and not caught here.
	 */
	private float loadVersion(File folder) throws IOException {
		File vFile = new File(folder.getAbsolutePath(), ".version");
		FileReader reader = null;
		BufferedReader breader = null;
		float version = -1;
		if (vFile.exists()) {
			try {
				reader = new FileReader(vFile);
				breader = new BufferedReader(reader);
				String strVersion = breader.readLine();
				if (!EmptyUtil.isEmpty(strVersion)) {
					version = Float.parseFloat(strVersion.trim());
				}
			} finally {
				if (breader != null)
					breader.close();
				else if (reader != null)
					reader.close();
			}
		}
		return version;
	}

	public int updateDB(SqlScript script, boolean force) throws ServiceException {
		// Defaults to failing on error, batch execution and no run-at filtering.
		return updateDB(script, true, true, force);
	}

	public int updateDB(SqlScript script, boolean failOnError, boolean batchScript, boolean force) throws ServiceException {
		return updateDB(script, failOnError, batchScript, null, force);
	}

	/**
	 * Returns the count reported by the chosen executor; with no statements it opens no connection
	 * and returns 0. force disables run-at filtering. With failOnError false a failure is only
	 * logged, and since the assignment to processed never completes, a failed batch returns 0.
	 */
	public int updateDB(SqlScript script, boolean failOnError, boolean batchScript, SqlStatement.RunAt runat, boolean force) throws ServiceException {
		int processed = 0;
		Connection conn = null;
		Statement stmt = null;
		Map<String, SqlStatement> sql = script.getStatements();
		logger.info("Updating database...");
		String currentStatement = null;
		if (!EmptyUtil.isEmpty(sql)) {
			try {
				conn = getConnection();

				// Batch mode sends every selected statement in one executeBatch call, so
				// failOnError only governs the batch as a whole; non-batch mode executes one by
				// one and lets failOnError decide whether a single failure stops the rest.
				if (batchScript)
					processed = executeBatch(conn, sql, runat, force);
				else
					processed = executeNonBatch(conn, sql, failOnError, runat, force);
			}
			catch (Exception e) {
				if (e instanceof BatchUpdateException) {
					BatchUpdateException bE = (BatchUpdateException) e;
					int[] counts = bE.getUpdateCounts();
					for (int i = 0; i < counts.length; i++) {
						if (counts[i] == Statement.EXECUTE_FAILED) {
							currentStatement = sql.get(i).getStatement();
							break;
						}
					}
				}
				if (failOnError) {
					throw new ServiceException(currentStatement, e);
				}
				else {
					logger.error("Script error occurred on: " + currentStatement + ": " + e.getMessage());
				}
			}
			finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						logger.error("Error closing db statement on create", e);
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException e) {
						logger.error("Error closing db connection on create", e);
					}
				}
			}
		}
		return processed;
	}

	/**
	 * Dependency checks run first and execute SQL on this connection before anything is batched.
	 * Theme filtering follows: a statement with a theme is added only when it matches the
	 * configured theme ignoring case, and untagged statements, or all statements when no theme is
	 * configured, are added. processed counts every statement in the filtered copy, so three
	 * statements with one for another theme batch two and return 3.
	 */
	private int executeBatch(Connection conn, Map<String, SqlStatement> statements, SqlStatement.RunAt runat, boolean force) throws SQLException {
		int processed = 0;
		Map<String, SqlStatement> copy = handleBatchDependencies(conn, statements, runat, force);
		if (!EmptyUtil.isEmpty(copy)) {
			Statement stmt = conn.createStatement();
			boolean add = true;
			try {
				String theme = WebProperties.getInstance().getProperty("theme");
				for (SqlStatement statement : copy.values()) {
					add = true;
					if (!EmptyUtil.isEmpty(statement.getTheme()) && !EmptyUtil.isEmpty(theme)) {
						add = theme.equalsIgnoreCase(statement.getTheme());
					}
					if (add) {
						logger.info("Adding script: [" + statement.getStatement() + "] to batch.");
						stmt.addBatch(statement.getStatement());
					}
					else {
						logger.info("Ignoring script: [" + statement.getStatement() + "] as it relates to a different theme [" + theme + "]");
					}
					processed++;
				}

				logger.info("Executing batch update...");
				// A failing batch raises an SQLException such as BatchUpdateException, which
				// reaches the catch in updateDB.
				stmt.executeBatch();
				logger.info("Update executed");
			}
			finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						logger.error("Error closing db statement on batch update", e);
					}
				}
			}
		}
		return processed;
	}

	/**
	 * Unlike batch mode, each dependency is checked just before its guarded statement runs, so
	 * earlier statements in the same script can change the outcome. Only successful executions are
	 * counted. A statement whose dependency id is unknown is logged and run anyway.
	 */
	private int executeNonBatch(Connection conn, Map<String, SqlStatement> statements, boolean failOnError, SqlStatement.RunAt runat, boolean force) throws SQLException, ServiceException {
		int processed = 0;
		Map<String, SqlStatement> copy = getNonDependentScripts(statements, runat, force);
		if (!EmptyUtil.isEmpty(copy)) {
			Statement stmt = null;
			SqlStatement currentStatement = null;
			SqlStatement dependentStatement = null;
			boolean okToExecute = true;
			try {
				String theme = WebProperties.getInstance().getProperty("theme");
				for (SqlStatement statement : copy.values()) {
					okToExecute = true;
					if (!EmptyUtil.isEmpty(statement.getTheme()) && !EmptyUtil.isEmpty(theme)) {
						okToExecute = theme.equalsIgnoreCase(statement.getTheme());
					}
					if (okToExecute) {
						if (statement.getDepends() != null) {
							// Looked up in the full map because getNonDependentScripts has already
							// dropped statements flagged as dependent from the copy.
							dependentStatement = statements.get(statement.getDepends());
							if (dependentStatement != null)
								okToExecute = checkDependency(conn, dependentStatement, statement);
							else {
								logger.warn("Statement [" + statement.getStatement() + "] with ID ["+ statement.getId() + "] is said to depend on statement with ID [" + statement.getDepends() + "] but the latter could not be found.  The dependency will be ignored.");
							}
						}
					}
					else {
						logger.info("Ignoring script: [" + statement.getStatement() + "] as it relates to a different theme [" + theme + "]");
					}

					if (okToExecute) {
						logger.info("Executing script: [" + statement.getStatement() + "].");
						currentStatement = statement;
						// A fresh Statement is used per SQL line, and the inner finally nulls it
						// so the outer finally does not close it again.
						stmt = conn.createStatement();
						try {
							stmt.executeUpdate(statement.getStatement());
							processed++;
						}
						catch (Exception e) {
							// With failOnError true the ServiceException ends the loop and the
							// remaining statements are not attempted.
							if (failOnError)
								throw new ServiceException(currentStatement.getStatement(), e);
							else
								logger.error("Script error occurred on: " + currentStatement.getStatement() + ": " + e.getMessage());
						}
						finally {
							if (stmt != null) {
								try {
									stmt.close();
								} catch (SQLException e) {
									logger.error("Error closing db statement on update", e);
								}
								stmt = null;
							}
						}
					}
				}
			}
			finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						logger.error("Error closing db statement on update", e);
					}
				}
			}
		}
		return processed;
	}

	/**
	 * Drops statements flagged as dependent, which serve only as checks, and those rejected by the
	 * run-at filter; the LinkedHashMap keeps script order, keyed by statement id.
	 */
	private Map<String, SqlStatement> getNonDependentScripts(Map<String, SqlStatement> statements, SqlStatement.RunAt runat, boolean force) {
		Map<String, SqlStatement> copy = new LinkedHashMap<String, SqlStatement>();
		for (SqlStatement statement : statements.values()) {
			if (!statement.isDependent()) {
				if (isStatementRun(statement, runat, force))
					copy.put(statement.getId(), statement);
			}
		}
		return copy;
	}

	/**
	 * Starts from a full copy and removes three kinds of statement: those rejected by the run-at
	 * filter, those whose dependency check fails, and every statement that another statement names
	 * as its dependency. Removal of check statements goes by these references, not by the
	 * dependent flag. A statement naming an unknown id is logged and stays in the batch unchecked.
	 */
	private Map<String, SqlStatement> handleBatchDependencies(Connection conn, Map<String, SqlStatement> statements, SqlStatement.RunAt runat, boolean force) throws SQLException {
		Map<String, SqlStatement> copy = new LinkedHashMap<String, SqlStatement>();
		copy.putAll(statements);
		Set<String> depends = new HashSet<String>();
		SqlStatement dependent = null;
		for (SqlStatement statement : statements.values()) {
			if (statement.getDepends() != null)
				dependent = statements.get(statement.getDepends());

			if (isStatementRun(statement, runat, force)) {
				if (statement.getDepends() != null) {
					if (dependent == null) {
						logger.warn("Statement [" + statement.getStatement() + "] with ID ["+ statement.getId() + "] is said to depend on statement with ID [" + statement.getDepends() + "] but the latter could not be found.  The dependency will be ignored.");
						continue;
					}
					if (!checkDependency(conn, dependent, statement)) {
						logger.info("Dependent statement [" + dependent.getStatement() + "] with ID [" + dependent.getId() + "] indicates that source statement [" + statement.getStatement() + "] with ID [" + statement.getId() + "] should not be executed.");
						//Remove the source statement from the batch so that it isn't processed at all.
						copy.remove(statement.getId());
					}
					// The target is dropped from the batch whatever the check returned.
					depends.add(dependent.getId());
				}
			}
			else {
				// A statement outside the requested phase is dropped, and its dependency target is
				// still recorded for removal.
				logger.info("Dependencies for statement [" + statement.getStatement() + "] with ID [" + statement.getId() + "] will not be processed as this statement has a runat value of [" + statement.getRunat() + "] which does not match the requested value of [" + (runat == null ? null : runat.name()) + "]");
				if (dependent != null) {
					depends.add(dependent.getId());
				}
				copy.remove(statement.getId());
			}
		}
		//Dependency scripts are only used for checks and are never executed as part of the batch.
		if (!EmptyUtil.isEmpty(depends)) {
			for (String id : depends) {
				copy.remove(id);
			}
			return copy;
		}
		else return copy;
	}

	/**
	 * No phase or force lets every statement run. For the inline phase, untagged statements and
	 * those tagged inline ignoring case run; for any other phase, only statements explicitly
	 * tagged with that phase name run.
	 */
	private boolean isStatementRun(SqlStatement statement, SqlStatement.RunAt runat, boolean force) {
		boolean run = true;
		if (runat != null && !force) {
			if (runat.equals(SqlStatement.RunAt.inline)) {
				run = statement.getRunat() == null || statement.getRunat().equalsIgnoreCase(runat.name()); 
			}
			else {
				run = statement.getRunat() != null && statement.getRunat().equalsIgnoreCase(runat.name());
			}
		}
		return run;
	}

	/**
	 * The expected type, condition, result and mode come from the guarded statement, while the SQL
	 * that is executed comes from depends. Any invalid setting returns false, so the guarded
	 * statement is skipped; SQL errors raised while running the check propagate as SQLException.
	 */
	private boolean checkDependency(Connection conn, SqlStatement depends, SqlStatement statement) throws SQLException {
		boolean ok = false;
		// The check still proceeds when the target lacks the dependent flag; only a warning is
		// logged.
		if (!depends.isDependent()) {
			logger.warn("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] should designate dependent=\"true\" in configuration");
		}
		StatementMode mode = null;
		ReturnType returnType = null;
		Condition condition = null;
		String result = statement.getResult();

		try {
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for null; when the type fails, the condition is never parsed and stays null as well.
			returnType = ReturnType.valueOf(statement.getType());
			condition = Condition.valueOf(statement.getCondition());
		} catch (RuntimeException e) {
			// An unknown or missing name is reported below and the statement ignored.
		}
		if (returnType == null) {
			logger.error("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not designate a valid return type [" + printEnum(ReturnType.values()) + "]. Statement will be ignored.");
			return false;
		}
		if (condition == null) {
			logger.error("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not designate a valid condition [" + printEnum(Condition.values()) + "]. Statement will be ignored.");
			return false;
		}
		// bool accepts only equal and exists; integer accepts the six comparisons.
		// Boolean.parseBoolean never throws and reads anything but true, ignoring case, as false,
		// while Long.parseLong throws on non-numeric or null text, which the catch below turns
		// into false.
		try {
			switch (returnType) {
			case bool:
				Boolean.parseBoolean(result);
				switch (condition) {
				case equal: break;
				case exists: break;
				default:
					logger.error("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not describe a valid condition [" + condition.name() + "] according to the return type [" + returnType.name() + "].  Statement will be ignored.");
					return false;
				}
				break;
			case integer:
				Long.parseLong(result);
				switch (condition) {
				case equal:	break;
				case notequal: break;
				case greaterthan: break;
				case greaterthanequal: break;
				case lessthan: break;
				case lessthanequal: break;
				default:
					logger.error("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not describe a valid condition [" + condition.name() + "] according to the return type [" + returnType.name() + "].  Statement will be ignored.");
					return false;
				}
				break;//FIXME implement other return types
			}
		} catch (Exception e) {
			logger.error("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not describe a valid return value [" + result + "] according to the return type [" + returnType.name() + "].  Statement will be ignored.");
			return false;
		}
		// A missing or unknown mode falls back to select with a warning.
		if (statement.getMode() == null) {
			logger.warn("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not designate a valid mode [" + printEnum(StatementMode.values()) + "].  Default mode [select] will be used.");
			mode = StatementMode.select;
		}
		else {
			try {
				mode = SqlStatement.StatementMode.valueOf(statement.getMode());
			} catch (IllegalArgumentException e) {
				mode = null;
			}
			if (mode == null) {
				logger.warn("Invalid statement mode [" + statement.getMode() + "] for dependent statement [" + statement.getStatement() + "] with id [" + statement.getId() + "].   Default mode [select] will be used.");
				mode = StatementMode.select;
			}
		}

		// Update mode only accepts bool and integer return types.
		if (mode == StatementMode.update) {
			switch (returnType) {
			case bool: break;
			case integer: break;
			default:
				logger.error("Dependent script [" + statement.getStatement() + "] with id [" + statement.getId() + "] does not designate a valid return type for mode [" + mode.name() + "]. Statement will be ignored.");
				return false;
			}
		}
		Statement stmt = conn.createStatement();
		ResultSet rs = null;
		try {
			switch (mode) {
			// For bool with equal, the first column of the first row is compared with the expected
			// value, and no row counts as false, so expected false passes on an empty result. With
			// exists, expected true needs at least one row and expected false needs none.
			case select:
				logger.info("Executing dependency script [" + depends.getStatement() + "]");
				rs = stmt.executeQuery(depends.getStatement());
				switch (returnType) {
				case bool:
					switch (condition) {
					case equal:
						if (rs.next()) {
							ok = rs.getBoolean(1) == Boolean.parseBoolean(result);
						}
						else {
							ok = !Boolean.parseBoolean(result);
						}
						break;
					case exists:
						ok = rs.next();
						ok = ok == Boolean.parseBoolean(result);
						break;
					}
					break;
				// The first column of the first row is compared, or 0 when there are no rows;
				// SELECT COUNT(*) returning 3 with greaterthan and result 0 gives true.
				case integer:
					long lResult = Long.parseLong(result);
					long statementValue = 0;
					if (rs.next()) {
						statementValue = rs.getLong(1);
					}
					switch (condition) {
					case equal: ok = statementValue == lResult; break;
					case notequal: ok = statementValue != lResult; break;
					case greaterthan: ok = statementValue > lResult; break;
					case greaterthanequal: ok = statementValue >= lResult; break;
					case lessthan: ok = statementValue < lResult; break;
					case lessthanequal: ok = statementValue <= lResult; break;
					}
					break;//FIXME implement other return types
				}
				break;
			// The dependency SQL is executed as an update, so it changes the database even when
			// the result leads to skipping. For bool, whether more than zero rows were affected is
			// compared with the expected value and the condition is ignored; two affected rows
			// with expected true pass.
			case update:
				logger.info("Executing dependency script [" + depends.getStatement() + "]");
				int statementValue = stmt.executeUpdate(depends.getStatement());
				switch (returnType) {
				case bool:
					ok = (statementValue > 0) == Boolean.parseBoolean(result); break;
				case integer:
					long lResult = Long.parseLong(result);
					switch (condition) {
					case equal: ok = statementValue == lResult; break;
					case notequal: ok = statementValue != lResult; break;
					case greaterthan: ok = statementValue > lResult; break;
					case greaterthanequal: ok = statementValue >= lResult; break;
					case lessthan: ok = statementValue < lResult; break;
					case lessthanequal: ok = statementValue <= lResult; break;
					}
					break;//FIXME implement other return types
				}
				break;
			}
		}
		finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return ok;
	}

	/**
	 * Joins the constant names with commas and no spaces for the log messages that list accepted
	 * values.
	 */
	private String printEnum(Enum<?>[] values) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) buffer.append(",");
			buffer.append(values[i].name());
		}
		return buffer.toString();
	}

	/**
	 * Order matters: services are stopped before Derby is shut down, and the restore takes effect
	 * when the database is next opened. The archive is unzipped into a temp folder named after the
	 * file without its extension, and that folder is deleted in the finally block whether or not
	 * the restore succeeds. merge selects roll-forward recovery.
	 */
	public void loadAndRestore(final File file, final boolean merge) throws ServiceException, DatabaseVersionException {
		// Services are restarted only when stopApplicationServices reported stopping at least one.
		int stopped = 0;
		try {
			ServiceService sservice = ServiceLocator.locate(ServiceService.class);
			String folderName = FileUtility.getFilenameWithoutExtension(file.getName());
			File destinationDir = new File(FileUtils.getTempDirectory(), folderName);
			stopped = sservice.stopApplicationServices();
			//Shutdown the application before attempting the restore

			try {
				destinationDir.mkdirs();
				ZipUtility.unzipFolder(file, destinationDir);
				File restoreDir = new File(destinationDir.getAbsoluteFile(), DEFAULT_DB);
				logger.info("Restoring database from " + restoreDir.getAbsolutePath());
				VersionService	versionService = ServiceLocator.locate(VersionService.class);
				float currentVersion = versionService.getCurrentVersion();
				float backupVersion = loadVersion(destinationDir);
				boolean hotFixRerun = false;
				// A missing version file reads as -1, so archives without one always trigger the
				// hotfix re-run.
				if (backupVersion < currentVersion) {
					hotFixRerun = true;
					logger.info("Backup version [" + backupVersion + "] is lower than current version [" + currentVersion + "], hotfixes will re-rerun");
				}
				logger.info("Shutting down database...");
				shutdownDB();
				logger.info("Database shutdown");
				logger.info("Restoring database...");
				restoreDB(restoreDir, merge);
				HibernateUtils.flushAll();

				if (hotFixRerun) {
					logger.info("Running hotfixes...");
					HotfixService updateService = ServiceLocator.locate(HotfixService.class);
					updateService.rerunUpdates(false, true, backupVersion);
				}
				logger.info("Database restored");
			} finally {
				FileUtility.deltree(destinationDir, true);
				if (stopped > 0)
					sservice.startApplicationServices();
			}
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * A file path is replaced by its parent folder. Derby writes the backup into a subfolder named
	 * after the database inside that folder, which loadAndRestore later reads back.
	 */
	public void backupDB(File path, boolean preserveLogs) throws ServiceException {
		if (path.isFile()) {
			path = path.getParentFile();
		}
		Connection conn = null;
		try  {
			logger.info("Backing up database to [" + path.getAbsolutePath() + "]");
			conn = getConnection();
			String sqlstmt = "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE_AND_ENABLE_LOG_ARCHIVE_MODE(?, ?)";
			CallableStatement cs = conn.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE_AND_ENABLE_LOG_ARCHIVE_MODE(?, ?)");
			cs.setString(1, path.getAbsolutePath());
			// The second argument is Derby's flag for deleting online archived log files older
			// than the backup: 0 keeps them, 1 deletes them.
			if (preserveLogs)
				cs.setInt(2, 0);
			else
				cs.setInt(2, 1);
			cs.execute();
			cs.close();
			logger.info("Backup complete");
		} catch (SQLException e) {
			throw new ServiceException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Error closing db connection on backup", e);
				}
			}
		}
	}

	/**
	 * Backslashes become forward slashes so a Windows path fits in the URL attribute, for example
	 * C:\tmp\x\data becomes C:/tmp/x/data. restoreFrom replaces the database with the backup copy,
	 * while rollForwardRecoveryFrom restores it and then reapplies archived logs. Opening the
	 * connection performs the restore, and the connection is closed straight away.
	 */
	public void restoreDB(File data, boolean rollForward) throws ServiceException {
		Connection conn = null;
		try {
			String dbPath = data.getAbsolutePath();
			dbPath = dbPath.replaceAll("\\\\", "/");
			String url = getConnectionString();
			if (rollForward)
				url += ";rollForwardRecoveryFrom=" + dbPath;
			else
				url += ";restoreFrom=" + dbPath;

			conn = DriverManager.getConnection(url, null);
		} catch (Exception e) {
			throw new ServiceException(e);
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("Error closing db connection on backup", e);
				}
			}
		}
	}

	/**
	 * The URL names the database, so only this database is shut down rather than the whole Derby
	 * engine; the driver class is loaded first so that DriverManager can find it.
	 */
	public void shutdownDB() throws ServiceException {
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			String url = getConnectionString() + ";shutdown=true";
			DriverManager.getConnection(url, null);
		}
		catch (SQLException e) {
			//Derby also reports a completed shutdown through an SQLException
			logger.info(e.getMessage());
		}
		catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The caller owns and must close the returned connection; every failure, including a missing
	 * database, is wrapped in ServiceException.
	 */
	public Connection getConnection() throws ServiceException {
		try {
			Class.forName(DerbyService.this.driver).newInstance();
			return DriverManager.getConnection(getConnectionString() + ";create=false", null);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public String getConnectionString() {
		// With the default name this yields jdbc:derby:data.
		return protocol + DEFAULT_DB;
	}

	public List<String> listTableNames(org.hibernate.Session session, boolean includeSystemTables) throws HibernateException, SQLException {
		// The JDBC connection belongs to the Hibernate session and is not closed here.
		return listTableNames(session.connection(), includeSystemTables);
	}

	/**
	 * In Derby's SYS.SYSTABLES, TABLETYPE T marks user tables; including system tables returns
	 * every row, views and synonyms among them, sorted by name.
	 */
	public List<String> listTableNames(Connection conn, boolean includeSystemTables) throws SQLException {
		String sql = null;
		if (includeSystemTables)
			sql = "SELECT TABLENAME FROM SYS.SYSTABLES ORDER BY TABLENAME";
		else
			sql = "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLETYPE = 'T' ORDER BY TABLENAME";
		return listTables(conn, sql);				
	}

	public List<String> listSystemTableNames(org.hibernate.Session session) throws SQLException {
		return listSystemTableNames(session.connection());
	}

	/**
	 * Returns every SYSTABLES row that is not a user table, sorted by name.
	 */
	public List<String> listSystemTableNames(Connection conn) throws SQLException {
		String sql;
		sql = "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLETYPE <> 'T' ORDER BY TABLENAME";
		return listTables(conn, "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLETYPE <> 'T' ORDER BY TABLENAME");
	}

	/**
	 * Collects the first column of each row in query order. The connection is left open for the
	 * caller, and close failures are reported rather than thrown, so a completed read still
	 * returns its list.
	 */
	private List<String> listTables(Connection conn, String sql) throws SQLException {
		List<String> tables = new LinkedList<String>();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
			return tables;
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					ErrorHandler.handleError(e, "Error closing resultset during raw sql execute");
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					ErrorHandler.handleError(e, "Error closing statement during raw sql execute");
				}
			}
		}
	}
}
