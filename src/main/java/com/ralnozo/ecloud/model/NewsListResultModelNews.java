/*
 * Holds no members of its own and only nests a static bean with title, description, thumb, url and
 * inputtime strings. Because the bean is static, it is created without an outer instance, and
 * inputtime is kept as text, so no date parsing happens here.
 */
package com.ralnozo.ecloud.model;

public class NewsListResultModelNews {

	public static class RalnoZoNewsItemResultBean {
		private String title;
		private String description;
		private String thumb;
		private String url;
		private String inputtime;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getInputtime() {
			return inputtime;
		}

		public void setInputtime(String inputtime) {
			this.inputtime = inputtime;
		}
	}
}
