/*
 * Builds a search-result excerpt with Lucene. The content is tokenized by the CJK analyzer, the
 * keywords are parsed as a Lucene query, and up to two best fragments of about subStrLen
 * characters are returned joined by "...". Matched terms are wrapped in the given start and end
 * markup. When there are no keywords, parsing or highlighting fails, or the result holds no start
 * markup, the first subStrLen characters of the content are returned instead.
 */
package com.evbebex.util;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.util.Version;

public class ContentHightLightUtil {

	private static final Logger logger = Logger.getLogger(ContentHightLightUtil.class);
	
	public static String hightLight(String content, String keywordList, String hightLightStyleStart,
			String hightLightStyleEnd,int subStrLen) { 
        Analyzer analyzer = new CJKAnalyzer(Version.LUCENE_34); 
        // The field name "" matches the parser's default field below, so query terms and content
        // tokens are scored against the same field.
        TokenStream tokenStream = analyzer.tokenStream("", new StringReader(content)); 
        QueryParser queryParser = new QueryParser(Version.LUCENE_34, "", analyzer); 
        String hightlightVal=content;
        try { 
        	// null or "" keywords skip highlighting entirely and go straight to the truncation
        	// fallback.
        	if(keywordList!=null&&!"".equals(keywordList)){
        		// keywordList follows query syntax, so input such as an unbalanced quote throws
        		// ParseException, which the catch below handles.
        		Query query = queryParser.parse(keywordList); 
        		SimpleHTMLFormatter simpleHTMLFormatter = new SimpleHTMLFormatter(hightLightStyleStart, hightLightStyleEnd); 
        		Highlighter hightlight = new Highlighter(simpleHTMLFormatter, new QueryScorer(query)); 
        		// Fragments of about subStrLen characters, so 200 gives snippets near 200
        		// characters long.
        		SimpleFragmenter simpleFragmenter = new SimpleFragmenter(subStrLen);
        		hightlight.setTextFragmenter(simpleFragmenter);
        		int contentLength = content.length(); 
        		// 长文本需扩大分析长度，上限200000字符
        		if(contentLength > Highlighter.DEFAULT_MAX_CHARS_TO_ANALYZE && contentLength < 200000){ 
        			hightlight.setMaxDocCharsToAnalyze(contentLength); 
        		}
        		// For content of 300000 characters, only the first 200000 are scanned for matches.
        		if(contentLength >= 200000){ 
        			hightlight.setMaxDocCharsToAnalyze(200000); 
        		}
        		// Returns "" when no fragment matches, which the start-markup test below treats as
        		// no hit.
        		hightlightVal = hightlight.getBestFragments(tokenStream, content, 2, "..."); 
        	}
		} catch (Exception e) {
			// Any failure falls back to the whole content, which is then trimmed below.
			hightlightVal=content; 
			logger.error("获取摘要出错", e);
		}
		// With subStrLen 200 and 1000 characters of content and no match, the result is
		// content.substring(0, 200).
		if(hightlightVal.indexOf(hightLightStyleStart)==-1){
			if(content.length()>subStrLen){
				hightlightVal=content.substring(0, subStrLen);
			}else{
				hightlightVal=content;
			}
		}
		return hightlightVal;
	} 
	
	/**
	 * Highlights a fixed keyword in sample text with red font tags and 200-character fragments.
	 */
	public static void main(String[] args)
	{
		String content="实体店地址：示例路向东300米 示例数码.（支持当面，也可淘宝）！QQ：123456手机：138000000002013年超值回馈新老客户 亏本促销号码 买到就是挣到神州行无保底优惠多多满意多多 不怕价比价先买先得机会不多速度抢购本店更有市话王无月租号码长话王各类实惠的套餐有需要的联系QQ123456 电话13800000000需要本店完整号码单的 请进QQ123456空间查看日志 号码不断更新中接受预定各类个性号码 手机尾号 类似车牌号门牌号 一切你想要的号码以下号码都带话费出售，物美价廉有需要的速度抢购·号码都是神州行 无保底 套餐都可以随意修改号码比较多 慢慢挑选 先到先得！特价号码不议价3001881588867163950送50话费1586766638050送50话费137576 92 576200特价576就爱57613575837837200ABCABC类型13656 591591 300 18869988006300已卖AABBCC类型";
		String key="300188";
		String result = hightLight(content,key,"<font color=\"red\">","</font>",200);
		System.out.println(result);
	}
}
