/*
 * Renders FreeMarker templates into UTF-8 files on disk. A single static Configuration is built
 * once when the class loads. It loads templates from the classpath root directory and uses UTF-8,
 * a simplified-Chinese locale and bean wrapping. genHtmlFile looks up a template through that
 * configuration, creates the target directory and writes the rendered output to
 * htmlFilePath/htmlFileName. A failure in init is only printed, so the fault shows up later, when
 * genHtmlFile runs.
 */
package com.evbebex.template;

import com.evbebex.io.FileUtils;

import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class FreeMarkerUtils {

	private static final Logger logger = Logger.getLogger(FreeMarkerUtils.class);
	
	private static Configuration cfg;
	/**
	 * getPath yields a URL path, so a directory with a space in its name appears with "%20". This
	 * initializer runs before the static block because static initializers run in textual order.
	 */
	private static String TEMPLATE_PATH=FreeMarkerUtils.class.getResource("/").getPath();
	
	static{
		// Runs once at class load, before any genHtmlFile call can reach cfg.
		init();
	}
	
	/**
	 * 初始化配置对象
	 *@return void 
	 */
	private static void init(){
		try{
			cfg = new Configuration();
			
			// TEMPLATE_PATH is a URL path (a space stands as %20), so it is read back as a file URI.
			cfg.setDirectoryForTemplateLoading(new File(URI.create("file:"+TEMPLATE_PATH)));
			// Templates are rechecked for changes on disk at most every 10 seconds, so edits show
			// up without a restart.
			cfg.setTemplateUpdateDelay(10);
			// With this handler, template errors are written into the rendered HTML in readable
			// form.
			cfg.setTemplateExceptionHandler(TemplateExceptionHandler.HTML_DEBUG_HANDLER);
			cfg.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);
			cfg.setDefaultEncoding("UTF-8");
			cfg.setOutputEncoding("UTF-8");
			cfg.setLocale(Locale.SIMPLIFIED_CHINESE);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成html文件
	 * @param templateFilePath 模板文件路径
	 * @param propObj 要写入模板的Map对象或JavaBeans对象
	 * @param htmlFilePath HTML文件路径
	 * @param htmlFileName HTML文件名称
	 * @return  true or false
	 */
	public static boolean genHtmlFile(String templateFilePath,Object propObj,String htmlFilePath,String htmlFileName){
		try{
			// templateFilePath is resolved against the classpath root set in init, for example
			// "portal/top.ftl" under that directory.
			Template t = cfg.getTemplate(templateFilePath,"UTF-8");   
			t.setEncoding("UTF-8");
			t.setOutputEncoding("UTF-8");
			// The output directory is created first so that opening the FileOutputStream does not
			// fail on a missing path.
			FileUtils.createDirectory(htmlFilePath);
			File afile = new File(htmlFilePath+File.separator+htmlFileName);
			// An existing file is overwritten, and try-with-resources closes the writer even when
			// process throws.
			try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(afile),"UTF-8"))) {
				t.process(propObj, out);
				out.flush();
			}
			// true is returned only after the output has been fully written and the writer closed.
			return true;
		}catch (TemplateException e) {
			logger.error("模板异常", e);
			// Template and I/O errors are reported as false. Other runtime exceptions propagate to
			// the caller.
			return false;
		}catch (IOException e) {
			logger.error("I/O异常", e);
			return false;
		}
	}
	
	/**
	 * Builds sample values and a target path, but only prints TEMPLATE_PATH to show where
	 * templates are loaded from.
	 */
	public static void main(String[] args) {
		Map<String,String> values=new HashMap<String,String>();
		values.put("words","<a href=\"#\">枪杀</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">案嫌犯</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">富士康</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">纠纷</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">电脑硬件</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">最牛工资单</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">中国巴菲特</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">家暴</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">碧生源</a>&nbsp;&nbsp;&nbsp;<a href=\"#\">黑榜</a>");
		values.put("ctx","/yqn");
		String htmlFilePath="O:/YK/yqnet/WebRoot/common/layout/portal/";
		String htmlFileName="top-search.jsp";
		System.out.println(TEMPLATE_PATH);
	}
}
