[
 {
  "name": "Biology",
  "catid": 11,
  "childtype": "category"
 },
 {
  "name": "Physics",
  "catid": 12,
  "childtype": "subcategory"
 },
 {
  "name": "Week MCQ",
  "catid": 13,
  "childtype": "category"
 },
 {
  "name": "Saved MCQ",
  "catid": 14,
  "childtype": "category"
 },
 {
  "name": "Mock Tests",
  "catid": 15,
  "childtype": "category"
 },
 {
  "name": "Notifications",
  "catid": 16,
  "childtype": "category"
 },
 {
  "name": "Manage",
  "catid": 17,
  "childtype": "category"
 },
 {
  "name": "Feedback",
  "catid": 18,
  "childtype": "category"
 }
]
