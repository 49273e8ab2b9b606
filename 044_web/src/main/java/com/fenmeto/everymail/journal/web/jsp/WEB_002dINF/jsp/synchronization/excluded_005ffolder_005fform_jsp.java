/*
 * Renders the excluded-folder settings page: an HTML form that lists the folder paths found in a
 * request attribute, with Delete and Restore Defaults links driven by embedded JavaScript and a
 * blank field for adding a new path. _jspService writes the static markup in document order and
 * hands each dynamic piece to a private helper. Each helper borrows a tag handler from a pool,
 * configures it, runs it and returns it. A helper returns true only when its tag asked to skip the
 * rest of the page. The pools are created in _jspInit, so that method must run before any request,
 * and they are released in _jspDestroy.
 */
package com.fenmeto.everymail.journal.web.jsp.WEB_002dINF.jsp.synchronization;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.RewriteTag;
import org.apache.taglibs.standard.tag.common.core.ChooseTag;
import org.apache.taglibs.standard.tag.common.core.OtherwiseTag;
import org.apache.taglibs.standard.tag.rt.core.ForEachTag;
import org.apache.taglibs.standard.tag.rt.core.OutTag;
import org.apache.taglibs.standard.tag.rt.core.SetTag;
import org.apache.taglibs.standard.tag.rt.core.WhenTag;
import org.glassfish.jsp.api.ResourceInjector;

/*
 * Compiled page for the excluded folder configuration form.
 */
public final class excluded_005ffolder_005fform_jsp extends HttpJspBase implements JspSourceDependent
{
  /**
   * Shared by every request; it supplies the per-request PageContext in _jspService and takes it
   * back in the finally block.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  private static List<String> _jspx_dependants;
  /**
   * Each pool holds reusable handlers for one tag with one set of attributes. Because handlers are
   * reused, the helpers set every attribute again on each borrow rather than relying on earlier
   * values.
   */
  private TagHandlerPool _jspx_tagPool_c_out_value_nobody;
  private TagHandlerPool _jspx_tagPool_c_when_test;
  private TagHandlerPool _jspx_tagPool_c_forEach_var_items;
  private TagHandlerPool _jspx_tagPool_c_choose;
  private TagHandlerPool _jspx_tagPool_c_set_var_value_nobody;
  private TagHandlerPool _jspx_tagPool_c_otherwise;
  private TagHandlerPool _jspx_tagPool_html_rewrite_page_nobody;
  private ResourceInjector _jspx_resourceInjector;

  public List<String> getDependants()
  {
    return _jspx_dependants;
  }

  /**
   * Creates all seven pools from the servlet config. Every helper calls get on its pool without a
   * null check, so this must run before the first request.
   */
  public void _jspInit()
  {
    _jspx_tagPool_c_out_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_when_test = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_forEach_var_items = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_choose = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_set_var_value_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_c_otherwise = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_rewrite_page_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Counterpart of _jspInit: it lets each pool release the handlers it holds when the page is
   * taken out of service.
   */
  public void _jspDestroy()
  {
    _jspx_tagPool_c_out_value_nobody.release();
    _jspx_tagPool_c_when_test.release();
    _jspx_tagPool_c_forEach_var_items.release();
    _jspx_tagPool_c_choose.release();
    _jspx_tagPool_c_set_var_value_nobody.release();
    _jspx_tagPool_c_otherwise.release();
    _jspx_tagPool_html_rewrite_page_nobody.release();
  }

  /**
   * Writes the page top to bottom. Whenever a helper returns true, the method returns at once, so
   * none of the remaining markup is written.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws IOException, ServletException
  {
    // These start as null so the catch and finally blocks can tell how far setup got before a
    // failure.
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      response.setContentType("text/html; charset=UTF-8");
      // Asks for a page context with no error page, a session, an 8192-byte buffer and autoflush.
      // It supplies the writer and session used below and is released in the finally block.
      pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      _jspx_resourceInjector = (ResourceInjector) application.getAttribute("com.sun.appserv.jsp.resource.injector");
      out.write("\r\n\r\n\r\n\r\n\r\n");
      // Copies the request attribute fenmeto.folder.list into the page variable folders, which the
      // choose block below tests and iterates.
      if (_jspx_meth_c_set_0(_jspx_page_context)) {
        return;
      }
      out.write(13);
      out.write(10);
      // In the same way, copies fenmeto.public.folder.list into the page variable publicfolders.
      if (_jspx_meth_c_set_1(_jspx_page_context)) {
        return;
      }
      // The delete and restore scripts get their target URLs from the rewrite helpers, so each URL
      // is printed in the middle of the script text. delFolder appends ?id= and the id passed in
      // by a row's Delete link.
      out.write("\r\n\r\n<script language=\"javascript\">\r\n\tfunction delFolder(id) {\r\n\t\tif(confirm(\"Are you sure you want to remove this folder configuration?\")) {\r\n\t\t\tgo('");
      if (_jspx_meth_html_rewrite_0(_jspx_page_context)) {
        return;
      }
      out.write("?id=' + id);\r\n\t\t}\r\n\t}\r\n\tfunction restore() {\r\n\t\tif(confirm(\"Restore folder exclusions to factory default?\\n\\nThis will remove all custom configurations\")) {\r\n\t\t\tgo('");
      if (_jspx_meth_html_rewrite_1(_jspx_page_context)) {
        return;
      }
      // The form posts to folder.save.syn. Each existing row and the blank row below it send a
      // hidden publicFolderExclusion=false field followed by a path field, so submitted values
      // arrive in matching pairs with the blank new path last.
      out.write("');\r\n\t\t}\r\n\t}\t\r\n</script>\r\n\r\n<form action=\"folder.save.syn\" method=\"post\">\r\n<table width=\"100%\" border=\"0\" cellpadding=\"4\" cellspacing=\"0\">\r\n\t<tr>\r\n\t\t<td class=\"sub\" colspan=\"2\">\r\n\t\t\tExcluded Folders are mail folders within an Exchange mailbox which are excluded from archival.  \r\n\t\t\t<br/>\r\n\t\t\tFolders must be specified with their <b>FULL PATH</b> from the root of the mailbox.\r\n\t\t\t<br/>\r\n\t\t\tFor example: <b>Inbox/Sub Folder/Sub Folder</b>\r\n\t\t</td>\r\n\t</tr>\t\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"subheader\" colspan=\"2\">\r\n\t\t\t<img src=\"images/safe_into_icon.gif\" border=\"0\" align=\"top\"/>\r\n\t\t\tOne-Time Backup Exclusions (Default settings should not be removed)\r\n\t\t</td>\r\n\t</tr>\t\r\n\r\n\t<tr>\r\n\t\t<td valign=\"top\">\r\n\t\t\t<table width=\"100%\" border=\"0\" cellpadding=\"4\" cellspacing=\"0\">\r\n\t\t\t");
      // Writes either one "no folders" message row or one row per folder, depending on whether
      // folders is empty.
      if (_jspx_meth_c_choose_0(_jspx_page_context)) {
        return;
      }
      // The path input here has no value, so it is submitted empty unless the user types a new
      // folder path.
      out.write("\r\n\t\t\t<tr>\r\n\t\t\t\t<td colspan=\"2\" valign=\"middle\" align=\"left\">\r\n\t\t\t\t\t<img \r\n\t\t\t\t\t\tid=\"imgExcluded\"\r\n\t\t\t\t\t\tsrc=\"images/add.gif\" \r\n\t\t\t\t\t\talt=\"New Exclusion\" \r\n\t\t\t\t\t\ttitle=\"New Exclusion\" \r\n\t\t\t\t\t\tborder=\"0\" \r\n\t\t\t\t\t\talign=\"absmiddle\"/> \t\r\n\t\t\t\t\t\t<input type=\"hidden\" name=\"publicFolderExclusion\" value=\"false\"/>\t\t\r\n\t\t\t\t\t\t<input type=\"text\" size=\"60\" name=\"path\"/>\r\n\t\t\t\t</td>\r\n\t\t\t</tr>\t\t\t\t\t\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t<td valign=\"top\" align=\"right\">\r\n\t\t\t<fieldset style=\"width:160px;padding:4px;text-align:left\" class=\"sub\">\r\n\t\t\t\t<legend>\r\n\t\t\t\t\tRestore Defaults\r\n\t\t\t\t</legend>\r\n\t\t\t\tIf you would like to restore the original exclusion settings \r\n\t\t\t\tcreated during installation simply \r\n\t\t\t\t<img \r\n\t\t\t\t\tid=\"imgExcluded\"\r\n\t\t\t\t\tsrc=\"images/redo.gif\" \r\n\t\t\t\t\talt=\"Restore Defaults\" \r\n\t\t\t\t\ttitle=\"Restore Defaults\" \r\n\t\t\t\t\tborder=\"0\" \r\n\t\t\t\t\talign=\"absmiddle\"/> \t\t\t\r\n\t\t\t\t<a href=\"javascript:void(restore());\" class=\"body\">Restore Defaults</a>\t\t\t\t\r\n\t\t\t</fieldset>\r\n\t\t</td>\t\t\r\n\t</tr>\t\t\r\n\t");
      out.write("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\r\n\t<tr>\r\n\t\t<td colspan=\"2\" valign=\"top\" align=\"right\">\r\n\t\t\t");
      out.write("\r\n\t\t\t<input type=\"submit\" class=\"nav bold\" value=\"Save\"/>\r\n\t\t</td>\r\n\t</tr>\t\r\n</table>\r\n</form>");
    } catch (Throwable t) {
      // A SkipPageException means a tag ended the page on purpose, so it is dropped quietly. Any
      // other error clears the buffered output and goes to the page context's error handling, or
      // is wrapped in a ServletException if the page context was never obtained.
      if (! (t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();

        if (_jspx_page_context != null) {
          _jspx_page_context.handlePageException(t);
          return;
        }
        throw new ServletException(t);
      }
      return;
    } finally {
      // Runs on every exit, including the early returns after a helper asks to skip the page.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Assigns the evaluated request attribute to folders in the tag's default page scope. The
   * handler goes back to the pool on both paths, and the method returns true only when doEndTag
   * gives SKIP_PAGE (5).
   */
  private boolean _jspx_meth_c_set_0(PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(_jspx_page_context);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setVar("folders");
    // An absent attribute evaluates to null. In that case the later empty folders test is true and
    // the message row is shown.
    _jspx_th_c_set_0.setValue(PageContextImpl.evaluateExpression("${requestScope['fenmeto.folder.list']}", Object.class, _jspx_page_context, null));
    _jspx_th_c_set_0.doStartTag();
    if (_jspx_th_c_set_0.doEndTag() == 5) {
      _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_0);
      return true;
    }
    _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Same steps as _jspx_meth_c_set_0, but the variable publicfolders is filled from
   * fenmeto.public.folder.list.
   */
  private boolean _jspx_meth_c_set_1(PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    SetTag _jspx_th_c_set_1 = (SetTag) _jspx_tagPool_c_set_var_value_nobody.get(SetTag.class);
    _jspx_th_c_set_1.setPageContext(_jspx_page_context);
    _jspx_th_c_set_1.setParent(null);
    _jspx_th_c_set_1.setVar("publicfolders");
    _jspx_th_c_set_1.setValue(PageContextImpl.evaluateExpression("${requestScope['fenmeto.public.folder.list']}", Object.class, _jspx_page_context, null));
    _jspx_th_c_set_1.doStartTag();
    if (_jspx_th_c_set_1.doEndTag() == 5) {
      _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
      return true;
    }
    _jspx_tagPool_c_set_var_value_nobody.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Prints the URL for /folder.delete.syn; the leading slash makes the path relative to the web
   * application, not to this page. The script appends the id query to it.
   */
  private boolean _jspx_meth_html_rewrite_0(PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    RewriteTag _jspx_th_html_rewrite_0 = (RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(RewriteTag.class);
    _jspx_th_html_rewrite_0.setPageContext(_jspx_page_context);
    _jspx_th_html_rewrite_0.setParent(null);
    _jspx_th_html_rewrite_0.setPage("/folder.delete.syn");
    _jspx_th_html_rewrite_0.doStartTag();
    if (_jspx_th_html_rewrite_0.doEndTag() == 5) {
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
      return true;
    }
    _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_0);
    return false;
  }

  /**
   * Prints the URL for /folder.restore.syn, which the restore function opens with no query string
   * after the user confirms.
   */
  private boolean _jspx_meth_html_rewrite_1(PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    RewriteTag _jspx_th_html_rewrite_1 = (RewriteTag) _jspx_tagPool_html_rewrite_page_nobody.get(RewriteTag.class);
    _jspx_th_html_rewrite_1.setPageContext(_jspx_page_context);
    _jspx_th_html_rewrite_1.setParent(null);
    _jspx_th_html_rewrite_1.setPage("/folder.restore.syn");
    _jspx_th_html_rewrite_1.doStartTag();
    if (_jspx_th_html_rewrite_1.doEndTag() == 5) {
      _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
      return true;
    }
    _jspx_tagPool_html_rewrite_page_nobody.reuse(_jspx_th_html_rewrite_1);
    return false;
  }

  /**
   * A nonzero doStartTag means the body runs. The body repeats while doAfterBody returns 2
   * (EVAL_BODY_AGAIN). The when and otherwise helpers receive this handler as their parent, which
   * lets the choose pick a single branch.
   */
  private boolean _jspx_meth_c_choose_0(PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    ChooseTag _jspx_th_c_choose_0 = (ChooseTag) _jspx_tagPool_c_choose.get(ChooseTag.class);
    _jspx_th_c_choose_0.setPageContext(_jspx_page_context);
    _jspx_th_c_choose_0.setParent(null);
    int _jspx_eval_c_choose_0 = _jspx_th_c_choose_0.doStartTag();
    if (_jspx_eval_c_choose_0 != 0) {
      int evalDoAfterBody;
      do {
        out.write("\r\n\t\t\t\t");
        // When its condition is true, the when branch writes its row. Because it comes first, the
        // otherwise branch after it then writes nothing.
        if (_jspx_meth_c_when_0(_jspx_th_c_choose_0, _jspx_page_context)) {
          return true;
        }
        out.write("\r\n\t\t\t\t");
        if (_jspx_meth_c_otherwise_0(_jspx_th_c_choose_0, _jspx_page_context)) {
          return true;
        }
        out.write("\r\n\t\t\t");
        evalDoAfterBody = _jspx_th_c_choose_0.doAfterBody();
      } while (evalDoAfterBody == 2);
    }
    if (_jspx_th_c_choose_0.doEndTag() == 5) {
      _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
      return true;
    }
    _jspx_tagPool_c_choose.reuse(_jspx_th_c_choose_0);
    return false;
  }

  private boolean _jspx_meth_c_when_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    WhenTag _jspx_th_c_when_0 = (WhenTag) _jspx_tagPool_c_when_test.get(WhenTag.class);
    _jspx_th_c_when_0.setPageContext(_jspx_page_context);
    _jspx_th_c_when_0.setParent((Tag) _jspx_th_c_choose_0);
    // empty is true for null, an empty string, or a collection, map or array with no elements. For
    // example, zero folders shows the message row, while three folders make this false and the
    // otherwise branch writes three rows.
    _jspx_th_c_when_0.setTest((Boolean) PageContextImpl.evaluateExpression("${empty folders}", Boolean.class, _jspx_page_context, null));
    int _jspx_eval_c_when_0 = _jspx_th_c_when_0.doStartTag();
    if (_jspx_eval_c_when_0 != 0) {
      int evalDoAfterBody;
      do {
        out.write("\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td colspan=\"2\">\r\n\t\t\t\t\t\t\tNo folders defined for one-time backup exclusion\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\t\t\t\r\n\t\t\t\t");
        evalDoAfterBody = _jspx_th_c_when_0.doAfterBody();
      } while (evalDoAfterBody == 2);
    }
    if (_jspx_th_c_when_0.doEndTag() == 5) {
      _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
      return true;
    }
    _jspx_tagPool_c_when_test.reuse(_jspx_th_c_when_0);
    return false;
  }

  /**
   * Its body runs only when the when branch under the same choose parent did not match. It then
   * delegates the row output to the forEach helper.
   */
  private boolean _jspx_meth_c_otherwise_0(JspTag _jspx_th_c_choose_0, PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    OtherwiseTag _jspx_th_c_otherwise_0 = (OtherwiseTag) _jspx_tagPool_c_otherwise.get(OtherwiseTag.class);
    _jspx_th_c_otherwise_0.setPageContext(_jspx_page_context);
    _jspx_th_c_otherwise_0.setParent((Tag) _jspx_th_c_choose_0);
    int _jspx_eval_c_otherwise_0 = _jspx_th_c_otherwise_0.doStartTag();
    if (_jspx_eval_c_otherwise_0 != 0) {
      int evalDoAfterBody;
      do {
        out.write("\r\n\t\t\t\t\t");
        if (_jspx_meth_c_forEach_0(_jspx_th_c_otherwise_0, _jspx_page_context)) {
          return true;
        }
        out.write("\r\n\t\t\t\t");
        evalDoAfterBody = _jspx_th_c_otherwise_0.doAfterBody();
      } while (evalDoAfterBody == 2);
    }
    if (_jspx_th_c_otherwise_0.doEndTag() == 5) {
      _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
      return true;
    }
    _jspx_tagPool_c_otherwise.reuse(_jspx_th_c_otherwise_0);
    return false;
  }

  /**
   * Walks the folders value and exposes each element as the page variable folder. For each element
   * the body writes one row: a hidden flag, a path input filled with the folder's name, and a
   * Delete link carrying its id.
   */
  private boolean _jspx_meth_c_forEach_0(JspTag _jspx_th_c_otherwise_0, PageContext _jspx_page_context)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    JspWriter out = _jspx_page_context.getOut();
    ForEachTag _jspx_th_c_forEach_0 = (ForEachTag) _jspx_tagPool_c_forEach_var_items.get(ForEachTag.class);
    _jspx_th_c_forEach_0.setPageContext(_jspx_page_context);
    _jspx_th_c_forEach_0.setParent((Tag) _jspx_th_c_otherwise_0);
    _jspx_th_c_forEach_0.setVar("folder");
    _jspx_th_c_forEach_0.setItems(PageContextImpl.evaluateExpression("${folders}", Object.class, _jspx_page_context, null));
    // Counts body writers pushed during iteration so the catch block can unwind them. Nothing here
    // increments it, so it stays 0.
    int[] _jspx_push_body_count_c_forEach_0 = {0};
    try {
      try {
        int _jspx_eval_c_forEach_0 = _jspx_th_c_forEach_0.doStartTag();
        if (_jspx_eval_c_forEach_0 != 0) {
          int evalDoAfterBody;
          do {
            out.write("\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t<td valign=\"middle\" nowrap=\"nowrap\">\r\n\t\t\t\t\t\t\t<input type=\"hidden\" name=\"publicFolderExclusion\" value=\"false\"/>\r\n\t\t\t\t\t\t\t<img \r\n\t\t\t\t\t\t\t\tid=\"imgExcluded\"\r\n\t\t\t\t\t\t\t\tsrc=\"images/folder.gif\" \r\n\t\t\t\t\t\t\t\talt=\"Excluded\" \r\n\t\t\t\t\t\t\t\ttitle=\"Excluded\" \r\n\t\t\t\t\t\t\t\tborder=\"0\" \r\n\t\t\t\t\t\t\t\talign=\"absmiddle\"/> \r\n\t\t\t\t\t\t\t\t<input type=\"text\" name=\"path\" size=\"60\" value=\"");
            if (_jspx_meth_c_out_0(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
              return true;
            }
            out.write("\"/>\t\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t<td valign=\"middle\" align=\"left\" width=\"100%\" nowrap=\"nowrap\">\r\n\t\t\t\t\t\t\t<img \r\n\t\t\t\t\t\t\t\tid=\"imgExcluded\"\r\n\t\t\t\t\t\t\t\tsrc=\"images/delete.gif\" \r\n\t\t\t\t\t\t\t\talt=\"Remove\" \r\n\t\t\t\t\t\t\t\ttitle=\"Remove\" \r\n\t\t\t\t\t\t\t\tborder=\"0\" \r\n\t\t\t\t\t\t\t\talign=\"top\"/>\r\n\t\t\t\t\t\t\t<a href=\"javascript:void(delFolder(");
            if (_jspx_meth_c_out_1(_jspx_th_c_forEach_0, _jspx_page_context, _jspx_push_body_count_c_forEach_0)) {
              return true;
            }
            out.write("));\" class=\"body\">Delete</a>\t\t\t\t\t\r\n\t\t\t\t\t\t</td>\r\n\t\t\t\t\t</tr>\t\r\n\t\t\t\t\t");
            evalDoAfterBody = _jspx_th_c_forEach_0.doAfterBody();
          } while (evalDoAfterBody == 2);
        }
        // A SKIP_PAGE (5) result from doEndTag is passed up as true, which stops every caller up
        // to _jspService.
        if (_jspx_th_c_forEach_0.doEndTag() != 5) {
          return false;
        }
        return true;
      } catch (Throwable _jspx_exception) {
        // Pops each pushed body writer so out points at the page writer again before the handler's
        // doCatch receives the error.
        while (_jspx_push_body_count_c_forEach_0[0]-- > 0) {
          out = _jspx_page_context.popBody();
        }
        _jspx_th_c_forEach_0.doCatch(_jspx_exception);
        return false;
      }
    } finally {
      // doFinally runs and the handler goes back to the pool on every path, including the early
      // returns from inside the loop.
      _jspx_th_c_forEach_0.doFinally();
      _jspx_tagPool_c_forEach_var_items.reuse(_jspx_th_c_forEach_0);
    }
  }

  /**
   * Writes folder.name as the value attribute of the row's path input. escapeXml is not set, so
   * the tag's default escaping of markup characters applies.
   */
  private boolean _jspx_meth_c_out_0(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
                                     int[] _jspx_push_body_count_c_forEach_0)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    OutTag _jspx_th_c_out_0 = (OutTag) _jspx_tagPool_c_out_value_nobody.get(OutTag.class);
    _jspx_th_c_out_0.setPageContext(_jspx_page_context);
    _jspx_th_c_out_0.setParent((Tag) _jspx_th_c_forEach_0);
    _jspx_th_c_out_0.setValue(PageContextImpl.evaluateExpression("${folder.name}", Object.class, _jspx_page_context, null));
    _jspx_th_c_out_0.doStartTag();
    if (_jspx_th_c_out_0.doEndTag() == 5) {
      _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_0);
      return true;
    }
    _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_0);
    return false;
  }

  private boolean _jspx_meth_c_out_1(JspTag _jspx_th_c_forEach_0, PageContext _jspx_page_context,
                                     int[] _jspx_push_body_count_c_forEach_0)
    throws Throwable
  {
    PageContext pageContext = _jspx_page_context;
    _jspx_page_context.getOut();
    OutTag _jspx_th_c_out_1 = (OutTag) _jspx_tagPool_c_out_value_nobody.get(OutTag.class);
    _jspx_th_c_out_1.setPageContext(_jspx_page_context);
    _jspx_th_c_out_1.setParent((Tag) _jspx_th_c_forEach_0);
    // folder.id is written without quotes inside delFolder( ), so the value becomes a literal
    // argument of that script call when the link is followed.
    _jspx_th_c_out_1.setValue(PageContextImpl.evaluateExpression("${folder.id}", Object.class, _jspx_page_context, null));
    _jspx_th_c_out_1.doStartTag();
    if (_jspx_th_c_out_1.doEndTag() == 5) {
      _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_1);
      return true;
    }
    _jspx_tagPool_c_out_value_nobody.reuse(_jspx_th_c_out_1);
    return false;
  }
}
